/*
 * Serializable, titled list of display columns, identified by a random id that copies keep. The
 * formatter is transient and exists only while a session is set through setSession. A deserialized
 * or copied instance therefore has no formatter until setSession is called on it.
 */
package com.cm55.gs.gui.varcol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.cm55.gs.orm.DbSession;

/**
 * 名前のある表示列の並び（列設定）。IDで区別され、編集した複製は同じIDを持つ。
 * 表示に使う間はセッションに結びつける。
 */
public class VarColArray implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;

  private String title = "";

  private final List<VarColumn<?, ?>> columns;

  private transient ColumnFormatter formatter;

  public VarColArray(VarColumn<?, ?>[] columns) {
    // nextLong with the bounds 1 and Long.MAX_VALUE yields a positive, nonzero id.
    this(ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE), Arrays.asList(columns));
  }

  private VarColArray(long id, List<VarColumn<?, ?>> columns) {
    this.id = id;
    // The columns are copied into a new list, so later changes to the caller's array do not reach
    // this instance.
    this.columns = new ArrayList<VarColumn<?, ?>>(columns);
  }

  public long getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int size() {
    return columns.size();
  }

  public VarColumn<?, ?> get(int index) {
    return columns.get(index);
  }

  public VarColumn<?, ?>[] getColumns() {
    // Each call returns a fresh array.
    return columns.toArray(new VarColumn<?, ?>[0]);
  }

  /** 表示に使うセッションを設定する。nullで解除 */
  public void setSession(DbSession session) {
    formatter = session == null ? null : new ColumnFormatter(session);
  }

  /** セッションが設定されている間の書式。無ければnull */
  public ColumnFormatter getFormatter() {
    return formatter;
  }

  /** 同じIDで、列と題名をcolumns、titleとした複製 */
  public VarColArray copy(String title, VarColumn<?, ?>[] columns) {
    VarColArray array = new VarColArray(id, Arrays.asList(columns));
    array.title = title;
    return array;
  }
}
