/*
 * Tests the classification window opened from the main window, on a region tree seeded with four
 * nodes under its root. The first test chooses a tree and works through the right-click menu:
 * expand, collapse, print the descendants, add, rename and delete, with dialogs answered by queued
 * handlers. It then reads the saved tree from a new session. The second test picks nodes through
 * the region, goods and any-tree selector groups, including the "none" box. The third drives
 * `NodeSelectorPanel` directly and checks that selecting nothing clears the node and counts as a
 * change. Trees are compared as text built by the two `shape` helpers.
 */
package com.cm55.gs.swt.nodepanel;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.preview.PrintPreview;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;

/** 主ウィンドウの「分類」：ツリーの編集とノードの選択 */
class ClassTreePanelTest {

  final Display display = Display.getDefault();

  @AfterEach
  void disposeShells() {
    // Dispose every shell so popups and previews left by one test are not found by the next.
    for (Shell s: display.getShells()) s.dispose();
  }

  /** 地域分類[九州[鹿児島県[鹿児島市],福岡県]] を書き込んだデータベース */
  static DbSession regions(Database db) {
    DbSession session = db.openSession();
    ClassTree tree = session.<ClassTree.Manager>getStore(ClassTree.class).get(ClassTree.REGION);
    ClassTree.Node kyushu = tree.getRoot().add("九州");
    kyushu.add("鹿児島県").add("鹿児島市");
    kyushu.add("福岡県");
    tree.write(null);
    session.commit(null);
    return session;
  }

  /**
   * Builds "text[child, child]" recursively from the UI items using List.toString. A leaf is its
   * bare text, so the seeded tree reads 地域分類[九州[鹿児島県[鹿児島市], 福岡県]].
   */
  static String shape(TreeItem item) {
    List<String> children = new ArrayList<>();
    for (TreeItem child: item.getItems()) children.add(shape(child));
    return item.getText() + (children.isEmpty() ? "" : children.toString());
  }

  /**
   * Uses the same format as the TreeItem version, so the on-screen tree and the saved tree compare
   * as equal strings.
   */
  static String shape(ClassTree.Node node) {
    List<String> children = new ArrayList<>();
    for (ClassTree.Node child: node.getChildren()) children.add(shape(child));
    return node.getName() + (children.isEmpty() ? "" : children.toString());
  }

  /** atを右クリックして開いたメニューの、見出しlabelの項目 */
  static MenuItem menu(Tree tree, TreeItem at, String label) {
    // Pending events are processed first so the item's bounds reflect the current layout.
    while (tree.getDisplay().readAndDispatch()) {
    }
    Rectangle b = at.getBounds();
    Event e = new Event();
    e.x = b.x + 1;
    e.y = b.y + b.height / 2;
    e.button = 3;
    // Button 3 is the right button. The event is placed at the item's left edge, halfway down its
    // row, so the menu targets that item.
    tree.notifyListeners(SWT.MouseDown, e);
    // Sending Show lets the menu prepare its items, including their enabled state, before they are
    // read.
    tree.getMenu().notifyListeners(SWT.Show, new Event());
    for (MenuItem item: tree.getMenu().getItems()) if (label.equals(item.getText())) return item;
    throw new AssertionError(label);
  }

  /**
   * Fails with the item's label when it is disabled; otherwise sends Selection as a menu click
   * would.
   */
  static void run(MenuItem item) {
    assertTrue(item.isEnabled(), item.getText());
    item.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * True when any label in the composite has exactly this text.
   */
  static boolean shows(Composite in, String text) {
    return find(in, Label.class, l -> text.equals(l.getText())) != null;
  }

  @Test
  void chooseTreeExpandPrintAndEditItems() {
    Database db = new Database("jdbc:h2:mem:nodesTree;DB_CLOSE_DELAY=-1");
    DbSession session = regions(db);
    when("分類", w -> {
      press(w, "分類選択");
      // This `pick` is the imported driver's, given a path of labels, here only the tree name.
      pick(w, ClassTree.REGION);
      Tree tree = find(w, Tree.class, t -> true);
      TreeItem root = tree.getItem(0);
      assertEquals("地域分類[九州[鹿児島県[鹿児島市], 福岡県]]", shape(root));
      run(menu(tree, root, "すべて開く"));
      // root.getItem(0).getItem(0) is 鹿児島県, so "open all" reaches below the first level.
      assertTrue(root.getItem(0).getItem(0).getExpanded());
      run(menu(tree, root, "すべて閉じる"));
      assertFalse(root.getExpanded());
      run(menu(tree, root, "すべて開く"));

      // Only the descendants are printed, indented by level.
      run(menu(tree, root.getItem(0), "木構造を印刷"));
      PrintPreview preview = null;
      for (Shell s: w.getShells()) if (s.getData() instanceof PrintPreview) preview = (PrintPreview)s.getData();
      // Levels count from the root as 1, which makes 鹿児島県 and 福岡県 level 3. Each deeper level adds
      // two ideographic spaces (U+3000), so 鹿児島市 at level 4 is indented once.
      assertEquals(List.of(List.of("3.鹿児島県"), List.of("\u3000\u30004.鹿児島市"), List.of("3.福岡県")), preview.getPainter().getPageRows(0));

      when("新規項目", d -> answer(d, "熊本県"));
      // The new item 熊本県 is appended as the last child of 九州.
      run(menu(tree, root.getItem(0), "新規項目"));
      when("分類名称変更", d -> answer(d, "地域"));
      // Renaming the root item renames the tree, and the window's label must show the new name.
      run(menu(tree, tree.getItem(0), "分類名称変更"));
      root = tree.getItem(0);
      assertEquals("地域[九州[鹿児島県[鹿児島市], 福岡県, 熊本県]]", shape(root));
      assertTrue(shows(w, "地域"));

      // A root alone cannot be deleted; within a multi-selection it is refused with a message.
      tree.setSelection(root);
      assertFalse(menu(tree, root, "項目削除").isEnabled());
      // The selection holds the root and 福岡県 (the second child of 九州).
      tree.setSelection(new TreeItem[] {root, root.getItem(0).getItem(1)});
      when("エラー", d -> press(d, "OK"));
      run(menu(tree, root, "項目削除"));
      tree.setSelection(root.getItem(0).getItem(1));
      when("確認", d -> press(d, "はい"));
      // With 福岡県 selected alone, the delete asks for confirmation and removes it.
      run(menu(tree, root.getItem(0).getItem(1), "項目削除"));
      assertEquals("地域[九州[鹿児島県[鹿児島市], 熊本県]]", shape(tree.getItem(0)));

      // The goods tree's menu only says the entries are not made yet.
      press(w, "分類選択");
      // The list of trees is rebuilt after each write, not added to.
      for (Shell s: w.getShells()) {
        Tree list = find(s, Tree.class, t -> true);
        // Only the visible popup with a tree is checked; it must list exactly the two trees, with
        // no copies added by the writes above.
        if (s.isVisible() && list != null) assertEquals(2, list.getItemCount());
      }
      pick(w, ClassTree.GOODS);
      when("情報", d -> {
        assertNotNull(find(d, Label.class, l -> l.getText().contains("未作成")));
        press(d, "OK");
      });
      // On the goods tree, 項目編集 only opens the information dialog, whose text must contain 未作成.
      run(menu(tree, tree.getItem(0), "項目編集"));
      press(w, "閉じる");
    });
    press(Main.createMainWindow(display, session), "分類");

    // A separate session reads the region tree to confirm the edits were written and committed.
    ClassTree saved = db.openSession().<ClassTree.Manager>getStore(ClassTree.class).get(ClassTree.REGION);
    assertEquals("地域[九州[鹿児島県[鹿児島市], 熊本県]]", shape(saved.getRoot()));
  }

  @Test
  void pickNodesWithAndWithoutNoneAndFromAChosenTree() {
    DbSession session = regions(new Database("jdbc:h2:mem:nodesPick;DB_CLOSE_DELAY=-1"));
    when("分類", w -> {
      Group region = find(w, Group.class, g -> g.getText().equals(ClassTree.REGION));
      Group goods = find(w, Group.class, g -> g.getText().equals(ClassTree.GOODS));
      // The three groups are found by title: the region selector, the goods selector and the
      // any-tree selector titled 分類.
      Group any = find(w, Group.class, g -> g.getText().equals("分類"));
      Button none = find(region, Button.class, b -> b.getText().equals("指定無し"));
      // The region selector starts with "none" checked.
      assertTrue(none.getSelection());
      press(region, "項目選択");
      pick(w, "地域分類", "九州", "鹿児島県");
      // The picked node is shown as its path below the root, joined by ＞.
      assertTrue(shows(region, "九州＞鹿児島県"));
      assertFalse(none.getSelection());
      none.setSelection(true);
      // SWT's setSelection sends no event, so Selection is fired by hand to let the panel react to
      // the checkbox.
      none.notifyListeners(SWT.Selection, new Event());
      assertTrue(shows(region, "指定無し"));

      press(goods, "項目選択");
      pick(w, ClassTree.GOODS);
      // Picking only the goods tree's name selects its root, shown as (ルート).
      assertTrue(shows(goods, "(ルート)"));

      // Item picking in the any-tree selector stays disabled until a tree has been chosen.
      assertFalse(enabled(any, "項目選択"));
      press(any, "分類選択");
      pick(w, ClassTree.REGION);
      press(any, "項目選択");
      pick(w, "地域分類", "九州", "福岡県");
      assertTrue(shows(any, "九州＞福岡県"));
      press(w, "閉じる");
    });
    press(Main.createMainWindow(display, session), "分類");
  }

  @Test
  void pickingNothingClearsTheNodeWithOrWithoutTheNoneBox() {
    DbSession session = regions(new Database("jdbc:h2:mem:nodesNone;DB_CLOSE_DELAY=-1"));
    ClassTree tree = session.<ClassTree.Manager>getStore(ClassTree.class).get(ClassTree.REGION);
    Shell shell = new Shell(display);
    // The same checks run once with the "none" box and once without it.
    for (boolean withNone: new boolean[] {true, false}) {
      int[] changes = {0};
      // `changed` is overridden to count how often the panel reports a change.
      NodeSelectorPanel panel = new NodeSelectorPanel(withNone) {
        @Override
        protected void changed() {
          changes[0]++;
        }
      };
      // Each pass binds into a fresh composite on the same shell, then attaches and sets the tree
      // before selecting.
      new PanelBinder().bind(new Composite(shell, SWT.NONE), panel, new ViewHolder(panel.getLayoutItem()));
      panel.attach(session, shell);
      panel.setTree(tree);
      panel.selectNode(tree.getRoot().getChildren().get(0));
      panel.selectNode(null);
      assertNull(panel.selectedNode);
      assertNull(panel.getSelectedNode());
      // Selecting 九州 and then null both count, which makes two changes.
      assertEquals(2, changes[0]);
      if (withNone) assertTrue(panel.noneButton.getSelection());
    }
  }
}
