/*
 * Column whose alignment code is 1, so Grid centers its cells.
 */
package com.cm55.ui.column;

/**
 * 印（○等）を中央に表示するカラム。
 */
public class MarkColumn extends Column {

  public MarkColumn(String title, String widthSample) {
    super(title, widthSample);
  }

  @Override
  public int getAlignment(int row) {
    return 1;
  }
}
