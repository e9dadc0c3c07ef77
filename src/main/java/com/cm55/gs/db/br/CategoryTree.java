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
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 分類ツリー。一つのツリー全体を一レコードに保持する。ツリーはキーで区別され、根の名前は最初はキー。
 */
@Table(name="br_category_tree",store=CategoryTree.Store.class,prefix="ctr",comment="分類ツリー")
public class CategoryTree extends DbRecord {

  /** 地域分類ツリーのキー */
  public static final String REGION = "地域分類";

  @Column(size=100,unique=true,comment="キー")
  public String ctr_key;

  @Column(nullable=true,comment="ツリー")
  public byte[] ctr_data;

  private Node root;

  public Node getRoot() {
    if (root == null) {
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(ctr_data))) {
        root = (Node)in.readObject();
      } catch (IOException | ClassNotFoundException ex) {
        throw new OrmException(ex);
      }
    }
    return root;
  }

  @Override
  public void write(Object sender) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(getRoot());
    } catch (IOException ex) {
      throw new OrmException(ex);
    }
    ctr_data = bytes.toByteArray();
    super.write(sender);
  }

  /** ツリーのノード */
  public static class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private final List<Node> children = new ArrayList<Node>();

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
  }

  public static class Store extends RecordStore<CategoryTree> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** キーのツリー。無ければ根だけの、未書き込みのツリー */
    public CategoryTree get(String key) {
      CategoryTree[] trees = loadWhere("ctr_key=?", key);
      if (trees.length > 0) return trees[0];
      CategoryTree tree = create();
      tree.ctr_key = key;
      tree.root = new Node(key);
      return tree;
    }
  }
}
