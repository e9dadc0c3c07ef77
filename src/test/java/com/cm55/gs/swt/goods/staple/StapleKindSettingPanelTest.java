/*
 * Sets staple kinds for the selected goods through the setting window opened from the main window.
 * Two kinds and three goods are seeded, all goods on 定番, and only the first two goods are
 * selected. The first pass sets both rows with 全設定, sets row 1 back through a click on its kind
 * cell, and saves with OK. The second pass changes everything and cancels. A fresh session then
 * confirms that only the OK pass was written and that the unselected goods kept its kind.
 */
package com.cm55.gs.swt.goods.staple;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;

/** 主ウィンドウの定番区分設定で、選択した商品の定番区分を設定する */
class StapleKindSettingPanelTest {

  /**
   * The database is shared by name, so the session opened at the end sees what the window
   * committed.
   */
  final Database db = new Database("jdbc:h2:mem:goodsselStapleSetting;DB_CLOSE_DELAY=-1");

  @Test
  void setOneRowAndAllRowsSavedOnOkNotOnCancel() {
    DbSession session = db.openSession();
    StapleKindRecord.StapleKindStore kinds = session.getStore(StapleKindRecord.class);
    StapleKindRecord[] kind = new StapleKindRecord[2];
    for (int i = 0; i < 2; i++) {
      kind[i] = kinds.create();
      kind[i].stk_name = i == 0 ? "定番" : "季節";
      kind[i].stk_order = i;
      kind[i].insert(null);
    }
    GoodsRecord.Store store = session.getStore(GoodsRecord.class);
    GoodsRecord[] goods = new GoodsRecord[3];
    for (int i = 0; i < 3; i++) {
      goods[i] = store.create();
      goods[i].gds_code = i + 1;
      goods[i].gds_name = "商品" + i;
      // Every goods record starts on 定番 (kind[0]), so any other value read back must come from the
      // window.
      goods[i].gds_staple_kind_id = kind[0].f_id;
      goods[i].insert(null);
    }
    session.commit(null);
    // Marks goods[0] and goods[1] as selected, so the window lists two rows and goods[2] must stay
    // untouched.
    store.select(null, goods[0], goods[1]);
    Shell main = Main.createMainWindow(Display.getDefault(), session);
    try {
      when("定番区分設定", w -> {
        assertEquals(List.of("定番", "定番"), kindColumn(w));
        // The window can be widened, and 商品名 takes the width gained.
        int nameWidth = find(w, Table.class, t -> true).getColumn(1).getWidth();
        w.setSize(w.getSize().x + 300, w.getSize().y);
        while (w.getDisplay().readAndDispatch());
        // 300 pixels are added to the window, and the name column must gain at least 250 of them.
        assertTrue(find(w, Table.class, t -> true).getColumn(1).getWidth() >= nameWidth + 250);
        // 全設定 opens the kind popup, and `pick` applies 季節 to every row.
        press(w, "全設定");
        pick("季節");
        assertEquals(List.of("季節", "季節"), kindColumn(w));
        Table table = find(w, Table.class, t -> true);
        // These are the bounds of row 1's kind column (index 4). A left-button mouse-down one
        // pixel inside them opens the popup for that row alone.
        Rectangle r = table.getItem(1).getBounds(4);
        Event e = new Event();
        e.x = r.x + 1;
        e.y = r.y + 1;
        e.button = 1;
        table.notifyListeners(SWT.MouseDown, e);
        pick("定番");
        assertEquals(List.of("季節", "定番"), kindColumn(w));
        // After OK, goods[0] is 季節 and goods[1] is 定番 again.
        press(w, "OK");
      });
      press(main, "定番区分設定");
      when("定番区分設定", w -> {
        press(w, "全設定");
        pick("定番");
        // Cancel discards the 定番 set on all rows, so goods[0] must still read 季節 afterwards.
        press(w, "キャンセル");
      });
      press(main, "定番区分設定");
    } finally {
      main.dispose();
    }
    // Another session reads what OK saved; the cancelled change and the unselected goods are untouched.
    GoodsRecord.Store other = db.openSession().getStore(GoodsRecord.class);
    // goods[0] keeps 季節 from the OK pass; goods[1] was set back to 定番 in that same pass.
    assertEquals(kind[1].f_id, other.get(goods[0].f_id).gds_staple_kind_id);
    assertEquals(kind[0].f_id, other.get(goods[1].f_id).gds_staple_kind_id);
    assertEquals(kind[0].f_id, other.get(goods[2].f_id).gds_staple_kind_id);
  }

  /**
   * Reads column 4, the kind name, from every row of the first table found in the window.
   */
  static List<String> kindColumn(Composite w) {
    Table table = find(w, Table.class, t -> true);
    List<String> list = new ArrayList<>();
    for (int i = 0; i < table.getItemCount(); i++) list.add(table.getItem(i).getText(4));
    return list;
  }

  /** 開いているポップアップで、その名前の項目を選ぶ */
  static void pick(String label) {
    for (Shell s: Display.getDefault().getShells()) {
      Tree tree = s.isVisible() ? find(s, Tree.class, t -> true) : null;
      if (tree == null) continue;
      for (TreeItem item: tree.getItems()) {
        if (!item.getText().equals(label)) continue;
        tree.setSelection(item);
        tree.notifyListeners(SWT.DefaultSelection, new Event());
        return;
      }
    }
    fail("no popup item " + label);
  }
}
