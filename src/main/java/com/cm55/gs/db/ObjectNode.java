/*
 * A generic tree node holding an arbitrary object, a parent link and ordered children. add sets
 * the child's parent, and getChildren returns a read-only view, so children are added only through
 * add.
 */
package com.cm55.gs.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任意のオブジェクトを保持するツリーのノード。根は通常オブジェクトを持たない。
 */
public class ObjectNode {

  private final Object object;
  private ObjectNode parent;
  private final List<ObjectNode> children = new ArrayList<ObjectNode>();

  public ObjectNode() {
    this(null);
  }

  public ObjectNode(Object object) {
    this.object = object;
  }

  public Object getObject() {
    return object;
  }

  public ObjectNode getParent() {
    return parent;
  }

  /** 子を末尾に加える */
  public void add(ObjectNode child) {
    child.parent = this;
    children.add(child);
  }

  public List<ObjectNode> getChildren() {
    return Collections.unmodifiableList(children);
  }
}
