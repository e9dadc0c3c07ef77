/*
 * Immutable description of one print column (heading, width and alignment), read by PrintPainter
 * when laying out and drawing cells.
 */
package com.cm55.gs.print;

/**
 * 帳票の列。幅は正ならミリメートル、負なら印刷幅に対するパーセント（-100で全幅）。
 */
public class PrintHeader {

  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;

  private final String title;
  private final int width;
  private final int align;

  /** alignは{@link #LEFT}、{@link #CENTER}、{@link #RIGHT} */
  public PrintHeader(String title, int width, int align) {
    this.title = title;
    // For example, 30 means 30 mm, and -25 means a quarter of the printable width.
    this.width = width;
    this.align = align;
  }

  public String getTitle() {
    return title;
  }

  public int getWidth() {
    return width;
  }

  public int getAlign() {
    return align;
  }
}
