/*
 * Builds the selector's tree from a TreeHandler's node hierarchy, starting at the root's children,
 * so the root itself is not shown. Item text comes from the handler, and only objects the handler
 * marks as selectable are stored as item data. All items can optionally be expanded.
 */
package com.cm55.gs.swt.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import com.cm55.gs.db.ObjectNode;
import com.cm55.gs.db.TreeHandler;
import com.cm55.gs.swt.select.PopupSelector;

/**
 * {@link ObjectNode}のツリーから一つを選ぶポップアップ。根は表示しない。選ばれたノードのオブジェクトを渡す。
 */
public class TreeSelector<T> extends PopupSelector<T> {

  /** expandならすべて開いて表示する */
  public TreeSelector(Shell parent, TreeHandler handler, boolean expand) {
    super(parent);
    for (ObjectNode node: handler.getRoot().getChildren()) add(new TreeItem(getListControl(), SWT.NONE), node, handler);
    if (expand) expand(getListControl().getItems());
  }

  private void add(TreeItem item, ObjectNode node, TreeHandler handler) {
    item.setText(handler.getText(node.getObject()));
    // Unselectable nodes still appear and keep their children, but their items carry no data.
    if (handler.isSelectable(node.getObject())) item.setData(node.getObject());
    for (ObjectNode child: node.getChildren()) add(new TreeItem(item, SWT.NONE), child, handler);
  }

  /** 親から順に開く（閉じた親の下は開けない） */
  private void expand(TreeItem[] items) {
    for (TreeItem item: items) {
      item.setExpanded(true);
      expand(item.getItems());
    }
  }
}
