/*
 * Fills the selector's tree control with the whole class tree, root included, and stores each node
 * as its item's data. All items are then expanded so every node is visible at once. Calling
 * setTree again replaces the previous contents.
 */
package com.cm55.gs.swt.nodepanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import com.cm55.gs.db.br.ClassTree;
import com.cm55.gs.swt.select.PopupSelector;

/**
 * 分類ツリーのノードを一つ選ぶポップアップ。根も選べる。
 */
public class NodePicker extends PopupSelector<ClassTree.Node> {

  public NodePicker(Shell parent) {
    super(parent);
  }

  public void setTree(ClassTree tree) {
    getListControl().removeAll();
    add(new TreeItem(getListControl(), SWT.NONE), tree.getRoot());
    // The recursion opens each parent before its children, so every level ends up open.
    expand(getListControl().getItems());
  }

  private void add(TreeItem item, ClassTree.Node node) {
    item.setText(node.getName());
    item.setData(node);
    for (ClassTree.Node child: node.getChildren()) add(new TreeItem(item, SWT.NONE), child);
  }

  /** 親から順に開く（閉じた親の下は開けない） */
  private void expand(TreeItem[] items) {
    for (TreeItem item: items) {
      item.setExpanded(true);
      expand(item.getItems());
    }
  }
}
