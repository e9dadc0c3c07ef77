/*
 * Shows one class tree in an SWT tree control and lets the attached context menu create, rename
 * and delete nodes. setTree picks the menu for the tree, wires every menu action to this panel and
 * the control, and rebuilds the items. Each edit changes the node model; save then writes the
 * tree, commits the session and rebuilds the control while restoring expanded nodes. Each rebuild
 * removes all items and recreates them from the root, so TreeItem data is the only link back to
 * nodes. A mouse press prepares each menu action, and selection changes fire NodeSelectionEvent.
 */
package com.cm55.gs.swt.nodepanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.popup.ControlAction;
import com.cm55.ui.Dialogs;
import com.cm55.ui.InputDialog;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.PanelItem;

/**
 * 分類ツリーを表示し、ポップアップメニュー（{@link NodeContextMenu}）で操作するパネル。
 * editableなら項目の作成・名称変更・削除ができ、その度にツリーを書き込んでコミットする。
 * 選択が変わると{@link NodeSelectionEvent}を通知する。
 */
public class NodePanel extends BaseEditor {

  /** 項目を編集できるか */
  public boolean editable;

  /**
   * Menu used for any tree unless a subclass's menuFor returns another one.
   */
  private final NodeContextMenu defaultMenu = new NodeContextMenu();
  /**
   * null until setTree runs; the mouse listener checks for that.
   */
  private NodeContextMenu menu;
  private ClassTree tree;
  private Tree treeControl;

  public NodePanel(boolean editable) {
    this.editable = editable;
    // The tree control is created only when this layout item is realized, so treeControl is null
    // until then.
    panelItem = new PanelItem(this, new LayoutItem(null) {
      @Override
      protected Control realize(Composite parent, PanelBinder binder) {
        // MULTI allows several nodes to be selected at once, and deleteSelected handles them
        // together.
        return treeControl = new Tree(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
      }
    });
  }

  @Override
  protected void setup() {
    treeControl.addListener(SWT.Selection, e -> fireEvent(new NodeSelectionEvent(getSelectedNodes())));
    treeControl.addMouseListener(MouseListener.mouseDownAdapter(e -> {
      if (menu == null) return;
      // Runs on mouse down so that each action can update its state from the press. Every action
      // in the menu must be a ControlAction for this cast.
      for (IAction action: menu.getMenu().getActions()) ((ControlAction)action).prepare(e);
    }));
  }

  /** treeのメニュー。既定は{@link NodeContextMenu} */
  protected NodeContextMenu menuFor(ClassTree tree) {
    return defaultMenu;
  }

  /** 表示するツリーを設定し、そのメニューを付ける */
  public void setTree(ClassTree tree) {
    this.tree = tree;
    menu = menuFor(tree);
    // Back reference from the menu to this panel, set before the menu's actions are wired to it.
    menu.nodePanel = this;
    NodeMenuManager manager = menu.getMenu();
    for (IAction action: manager.getActions()) {
      // Only NodeMenuAction instances get an owner, but every action must be a ControlAction for
      // the setControl cast.
      if (action instanceof NodeContextMenu.NodeMenuAction) ((NodeContextMenu.NodeMenuAction)action).owner = menu;
      ((ControlAction)action).setControl(treeControl);
    }
    treeControl.setMenu(manager.createContextMenu(treeControl));
    // Items are cleared before refresh, so no expansion state carries over from a previous tree;
    // only the root ends up open.
    treeControl.removeAll();
    refresh(new HashSet<ClassTree.Node>());
  }

  /** 開いていたノードを開いたまま、ツリーを表示し直す */
  private void refresh(Set<ClassTree.Node> expanded) {
    // Expanded nodes are collected before the items are removed. They are matched against the new
    // items later through their node data.
    for (TreeItem item: treeControl.getItems()) collectExpanded(item, expanded);
    treeControl.removeAll();
    add(new TreeItem(treeControl, SWT.NONE), tree.getRoot());
    // The root is always expanded, so its direct children are visible after every rebuild.
    expanded.add(tree.getRoot());
    // Item 0 is the single root item added just above.
    expand(treeControl.getItem(0), expanded);
  }

  private void collectExpanded(TreeItem item, Set<ClassTree.Node> expanded) {
    if (item.getExpanded()) expanded.add((ClassTree.Node)item.getData());
    for (TreeItem child: item.getItems()) collectExpanded(child, expanded);
  }

  private void add(TreeItem item, ClassTree.Node node) {
    item.setText(node.getName());
    item.setData(node);
    for (ClassTree.Node child: node.getChildren()) add(new TreeItem(item, SWT.NONE), child);
  }

  /** 親から順に開く（閉じた親の下は開けない） */
  private void expand(TreeItem item, Set<ClassTree.Node> expanded) {
    // This also collapses items that are not in the set, which is how collapseAll works with an
    // empty set.
    item.setExpanded(expanded.contains(item.getData()));
    for (TreeItem child: item.getItems()) expand(child, expanded);
  }

  public void expandAll() {
    Set<ClassTree.Node> all = new HashSet<ClassTree.Node>();
    collectAll(tree.getRoot(), all);
    // Every node is passed as expanded, so the whole tree opens.
    expand(treeControl.getItem(0), all);
  }

  private void collectAll(ClassTree.Node node, Set<ClassTree.Node> all) {
    all.add(node);
    for (ClassTree.Node child: node.getChildren()) collectAll(child, all);
  }

  public void collapseAll() {
    expand(treeControl.getItem(0), new HashSet<ClassTree.Node>());
  }

  /** parentの下に、名称を入力させた項目を作る */
  public void createItem(ClassTree.Node parent) {
    String name = InputDialog.prompt(getShell(), "新規項目", "「" + parent.getName() + "」の下の項目の名称", "");
    // null means the prompt was cancelled, so nothing changes.
    if (name == null) return;
    Set<ClassTree.Node> expanded = new HashSet<ClassTree.Node>();
    // The parent is forced open so the new child is visible after the rebuild, in addition to the
    // nodes that were already expanded.
    expanded.add(parent);
    parent.add(name);
    save(expanded);
  }

  /** 名称を変更する。根の名称はツリーの名称 */
  public void renameItem(ClassTree.Node node) {
    String name = InputDialog.prompt(getShell(), node.isRoot() ? "分類名称変更" : "項目名称変更", "新しい名称", node.getName());
    if (name == null) return;
    node.setName(name);
    // An empty set still keeps the previously expanded nodes, because refresh adds whatever is
    // expanded on the control.
    save(new HashSet<ClassTree.Node>());
  }

  /** 選択中のノード */
  public ClassTree.Node[] getSelectedNodes() {
    List<ClassTree.Node> nodes = new ArrayList<ClassTree.Node>();
    for (TreeItem item: treeControl.getSelection()) nodes.add((ClassTree.Node)item.getData());
    return nodes.toArray(new ClassTree.Node[0]);
  }

  /** 選択中のノードを、下位の項目と共に削除する。根が含まれていれば削除しない */
  public void deleteSelected() {
    ClassTree.Node[] nodes = getSelectedNodes();
    for (ClassTree.Node node: nodes) {
      // A single root in the selection aborts the whole delete before the confirmation, so nothing
      // is removed.
      if (node.isRoot()) {
        Dialogs.showError(getShell(), "分類（ルート）は削除できません");
        return;
      }
    }
    if (!Dialogs.confirm(getShell(), nodes.length + "項目を下位の項目と共に削除しますか？")) return;
    for (ClassTree.Node node: nodes) node.remove();
    save(new HashSet<ClassTree.Node>());
  }

  private void save(Set<ClassTree.Node> expanded) {
    // The tree is written before the session commits, so the commit includes the tree's changes;
    // the control is rebuilt last from the updated model.
    tree.write(null);
    session.commit(null);
    refresh(expanded);
  }

  /** 選択されたノード */
  public static class NodeSelectionEvent {
    public final ClassTree.Node[] nodes;

    NodeSelectionEvent(ClassTree.Node[] nodes) {
      this.nodes = nodes;
    }
  }
}
