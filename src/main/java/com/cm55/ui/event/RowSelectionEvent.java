/*
 * Immutable event carrying the table's selection index when Grid reports a selection.
 */
package com.cm55.ui.event;

/**
 * グリッドの選択行が変わった。rowは選択行、無ければ-1
 */
public class RowSelectionEvent {

  public final int row;

  public RowSelectionEvent(int row) {
    this.row = row;
  }
}
