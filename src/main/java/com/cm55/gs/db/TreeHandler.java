/*
 * Wraps an ObjectNode tree for display and selection. By default every node is selectable and is
 * shown as String.valueOf of its object, so subclasses override isSelectable or getText to change
 * that.
 */
package com.cm55.gs.db;

/**
 * {@link ObjectNode}のツリーを表示・選択する際の、各ノードのオブジェクトの扱い。
 */
public class TreeHandler {

  private final ObjectNode root;

  public TreeHandler(ObjectNode root) {
    this.root = root;
  }

  public ObjectNode getRoot() {
    return root;
  }

  /** そのオブジェクトのノードを選択できるか */
  public boolean isSelectable(Object nodeObject) {
    return true;
  }

  /** そのオブジェクトのノードの表示文字列 */
  public String getText(Object nodeObject) {
    return String.valueOf(nodeObject);
  }
}
