/*
 * Keeps a whole category tree as one serialized Node graph in a single row, identified by a unique
 * key. getRoot deserializes the bytes lazily and re-links the transient parent and tree fields on
 * every call. write re-serializes the current root before saving the row, then dispatches
 * RecreateEvent through the session's Manager store. Manager.get returns the stored tree for a
 * key, or an unsaved tree whose root is named after the key.
 */
package com.cm55.gs.db.br;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.OrmException;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.RecreateEvent;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.Notifier;

/**
 * 分類ツリー。一つのツリー全体を一レコードに保持する。ツリーはキーで区別され、根の名前（ツリーの名前）は最初はキー。
 * 書き込むと、セッションの{@link Manager}のリスナに{@link RecreateEvent}が通知される。
 */
@Table(name="br_category_tree",store=ClassTree.Manager.class,prefix="ctr",comment="分類ツリー")
public class ClassTree extends DbRecord {

  /** 地域分類ツリーのキー */
  public static final String REGION = "地域分類";

  /** 商品分類ツリーのキー */
  public static final String GOODS = "商品分類";

  @Column(size=100,unique=true,comment="キー")
  public String ctr_key;

  @Column(nullable=true,comment="ツリー")
  public byte[] ctr_data;

  /**
   * Cache of the deserialized root. Manager.get sets it directly for a new tree that has no data
   * yet.
   */
  private Node root;

  public Node getRoot() {
    if (root == null) {
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(ctr_data))) {
        root = (Node)in.readObject();
      } catch (IOException | ClassNotFoundException ex) {
        throw new OrmException(ex);
      }
    }
    // Re-linking on every call also covers children added straight to a getChildren list, which
    // add alone would not link.
    root.link(this, null);
    return root;
  }

  /** ツリーの名前（根の名前） */
  public String getName() {
    return getRoot().getName();
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public void write(Object sender) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      // getRoot makes sure the graph is loaded even if nothing has read it yet.
      out.writeObject(getRoot());
    } catch (IOException ex) {
      throw new OrmException(ex);
    }
    ctr_data = bytes.toByteArray();
    super.write(sender);
    // Runs after the row is saved, so listeners that reload see the new data.
    getSession().<Manager>getStore(ClassTree.class).notifier.dispatch(new RecreateEvent());
  }

  /** ツリーのノード。根のレベルは1 */
  public static class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private final List<Node> children = new ArrayList<Node>();
    /**
     * Transient, so lost in serialization; link restores both fields.
     */
    private transient Node parent;
    private transient ClassTree tree;

    public Node(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /** 子ノード。変更できる */
    public List<Node> getChildren() {
      return children;
    }

    public ClassTree getTree() {
      return tree;
    }

    /** 親。根ならnull */
    public Node getParent() {
      return parent;
    }

    public boolean isRoot() {
      return parent == null;
    }

    public int getLevel() {
      // Example: the root is level 1, its child level 2, a grandchild level 3.
      return parent == null ? 1 : parent.getLevel() + 1;
    }

    /** 根からこのノードまでの名前をseparatorでつないだもの */
    public String getFullPath(String separator) {
      // Example: root R, child A, grandchild B with separator "/" gives "R/A/B" here, and "A/B"
      // from getPath.
      return parent == null ? name : parent.getFullPath(separator) + separator + name;
    }

    /** 根を除く、このノードまでの名前をseparatorでつないだもの。根なら空 */
    public String getPath(String separator) {
      if (parent == null) return "";
      return parent.isRoot() ? name : parent.getPath(separator) + separator + name;
    }

    /** 名前nameの子を末尾に加える */
    public Node add(String name) {
      Node child = new Node(name);
      children.add(child);
      // Links the new child and its subtree to this tree and to this node as parent.
      child.link(tree, this);
      return child;
    }

    /** 親から外す */
    public void remove() {
      // Must not be called on the root, whose parent is null.
      parent.children.remove(this);
    }

    private void link(ClassTree tree, Node parent) {
      this.tree = tree;
      this.parent = parent;
      for (Node child: children) child.link(tree, this);
    }
  }

  /** 画面が扱うツリーを得るもの */
  public interface Obtainer {
    ClassTree[] obtain(DbSession session);
  }

  /** ツリーのストア。ツリーの書き込みをリスナに通知する */
  public static class Manager extends RecordStore<ClassTree> {

    private final Notifier notifier = new Notifier();

    public Manager(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** キーのツリー。無ければ根だけの、未書き込みのツリー */
    public ClassTree get(String key) {
      ClassTree[] found = loadWhere("ctr_key=?", key);
      // With a unique key there is at most one match.
      if (found.length > 0) return found[0];
      ClassTree tree = create();
      tree.ctr_key = key;
      tree.root = new Node(key);
      return tree;
    }

    /** targetのmethodNameでeventClassのイベントを受ける。同じtargetの登録は置き換える */
    public void addListener(Class<?> eventClass, Object target, String methodName) {
      // Removing first means a target registered again gets a single registration, not two.
      notifier.removeListener(eventClass, target);
      notifier.addListener(eventClass, target, methodName);
    }

    public void removeListener(Class<?> eventClass, Object target) {
      notifier.removeListener(eventClass, target);
    }
  }
}
