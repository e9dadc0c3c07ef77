/*
 * One row of a print book, holding its cells in column order.
 */
package com.cm55.gs.print;

import java.util.ArrayList;
import java.util.List;

/**
 * 帳票の一行
 */
public class PrintRow {

  private final List<PrintCell> cells = new ArrayList<PrintCell>();

  /** 次の列のセルを加える */
  public PrintCell addCell() {
    PrintCell cell = new PrintCell();
    cells.add(cell);
    return cell;
  }

  /**
   * Returns the row's own list rather than a copy.
   */
  public List<PrintCell> getCells() {
    return cells;
  }
}
