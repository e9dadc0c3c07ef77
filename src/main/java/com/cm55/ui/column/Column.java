package com.cm55.ui.column;

/**
 * グリッドのカラム。行の文字列は{@link #getText(int)}で得る。
 */
public class Column {

  /** 見出し */
  protected final String title;

  /** 幅の見本の文字列。nullなら、見本の無いカラムで残りの幅を分ける */
  protected final String widthSample;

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

  /** グリッドが表示に使う。rowの表示文字列（nullは空） */
  public final String cellText(int row) {
    String s = getText(row);
    return s == null ? "" : s;
  }
}
