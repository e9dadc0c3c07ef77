/*
 * Grid right aligns any column of this type, whatever its getAlignment returns.
 */
package com.cm55.ui.column;

/**
 * 右寄せで表示するカラム。
 */
public class RightAlignedColumn extends Column {

  public RightAlignedColumn(String title, String widthSample) {
    super(title, widthSample);
  }
}
