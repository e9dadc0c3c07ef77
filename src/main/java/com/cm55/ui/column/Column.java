/*
 * Base for grid columns that supplies each row's text, colours and alignment on demand and can
 * react to clicks. Grid calls setGrid, cellText, getForeground, getBackground and clicked.
 * Subclasses override getText, isEditable and edit, and reach the grid through the protected
 * helpers, which throw NullPointerException before setGrid has run.
 */
package com.cm55.ui.column;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import com.cm55.ui.Grid;

/**
 * グリッドのカラム。行の文字列は{@link #getText(int)}で得る。
 */
public class Column {

  /** 見出し */
  protected final String title;

  /** 幅の見本の文字列。nullなら、見本の無いカラムで残りの幅を分ける */
  protected final String widthSample;

  private Grid grid;
  private int index;

  public Column(String title, String widthSample) {
    this.title = title;
    this.widthSample = widthSample;
  }

  public String getTitle() {
    return title;
  }

  public String getWidthSample() {
    return widthSample;
  }

  /** rowの表示文字列 */
  protected String getText(int row) {
    return "";
  }

  /** rowのセルを編集できるか。できればクリックで{@link #edit}が呼ばれる */
  protected boolean isEditable(int row) {
    return false;
  }

  /** rowのセルを編集する */
  protected void edit(int row) {
  }

  /** rowのセルがクリックされた。グリッドが呼ぶ */
  public final void clicked(int row) {
    // A non-editable cell ignores clicks, so a subclass must override both isEditable and edit for
    // clicks to do anything.
    if (isEditable(row)) edit(row);
  }

  /** 置かれたグリッドとその中の位置を設定する。グリッドが呼ぶ */
  public void setGrid(Grid grid, int index) {
    this.grid = grid;
    this.index = index;
  }

  /** rowのこのカラムのセルの、グリッドのコントロールの中の位置 */
  protected Rectangle getCellBounds(int row) {
    return grid.getCellBounds(row, index);
  }

  /** グリッドのコントロール */
  protected Control getControl() {
    return grid.getControl();
  }

  /** rowを表示し直す */
  protected void redrawRow(int row) {
    grid.redrawRow(row);
  }

  /** グリッドが表示に使う。rowの表示文字列（nullは空） */
  public final String cellText(int row) {
    String s = getText(row);
    // A null from getText shows as an empty cell, since SWT's TableItem.setText rejects null.
    return s == null ? "" : s;
  }

  /** rowの寄せ（0:左 1:中央 2:右）。表はカラムごとに寄せるので、グリッドは0行目の寄せを使う */
  public int getAlignment(int row) {
    // Only 0 to 2 are valid, because Grid uses this value to index its alignment table.
    return 0;
  }

  /** rowの文字色。nullなら既定の色 */
  public Color getForeground(int row) {
    return null;
  }

  /** rowの背景色。nullなら既定の色 */
  public Color getBackground(int row) {
    return null;
  }
}
