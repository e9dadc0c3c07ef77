/*
 * Adapts a GridModel to the grid. setModel wraps each model column in a grid column that forwards
 * its text and alignment, and the row count is taken from the model both in setModel and on every
 * redraw.
 */
package com.cm55.gs.swt.grid;

import com.cm55.gs.orm.column.GridModel;
import com.cm55.ui.Grid;
import com.cm55.ui.column.Column;

/**
 * {@link GridModel}を表示するグリッド。
 */
public class GsGrid extends Grid {

  private GridModel model;

  /** masksはカラムごとの幅の見本の文字列（nullは残りの幅を分ける） */
  public void setModel(GridModel model, String[] masks) {
    this.model = model;
    com.cm55.gs.orm.column.Column[] columns = model.getColumns();
    Column[] cols = new Column[columns.length];
    for (int i = 0; i < columns.length; i++) {
      com.cm55.gs.orm.column.Column c = columns[i];
      // masks needs at least as many entries as the model has columns; entry i sets the width of
      // column i.
      cols[i] = new Column(c.getTitle(), masks[i]) {
        @Override protected String getText(int row) {
          return c.getText(row);
        }

        @Override public int getAlignment(int row) {
          return c.getAlignment();
        }
      };
    }
    setColumns(cols);
    setRowCount(model.getRowCount());
  }

  /** モデルの行数で全行を表示し直す */
  @Override
  public void redraw() {
    // setModel must have run first, because model is null until then.
    setRowCount(model.getRowCount());
  }
}
