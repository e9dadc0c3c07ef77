/*
 * Right-aligned column that shows the toString of getNumber for each row, so 1234.5 appears as
 * 1234.5 with no grouping; a null number shows as empty.
 */
package com.cm55.ui.column;

/**
 * 数値のカラム。右寄せで表示する。
 */
public class NumberColumn extends RightAlignedColumn {

  public NumberColumn(String title, String widthSample) {
    super(title, widthSample);
  }

  /** rowの数値。nullなら空 */
  protected Number getNumber(int row) {
    return null;
  }

  @Override
  protected String getText(int row) {
    Number number = getNumber(row);
    return number == null ? null : number.toString();
  }
}
