/*
 * Pairs a JoinedSet, which supplies the row count, with the columns that render the text of each
 * row.
 */
package com.cm55.gs.orm.column;

/**
 * グリッドの内容。行は{@link JoinedSet}の行、カラムは{@link Column}。
 */
public class GridModel {

  private final JoinedSet set;
  private final Column[] columns;

  public GridModel(JoinedSet set, Column[] columns) {
    this.set = set;
    this.columns = columns;
  }

  public Column[] getColumns() {
    return columns;
  }

  /** 行数。JoinedSetのIDが設定し直されれば変わる */
  public int getRowCount() {
    // Read from the set on every call rather than stored here.
    return set.getRowCount();
  }
}
