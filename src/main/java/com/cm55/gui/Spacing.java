/*
 * Immutable gap between items, with horizontal and vertical sizes fixed at construction and read
 * from the public fields.
 */
package com.cm55.gui;

/** アイテム間の間隔 */
public class Spacing {
  public final int horizontal;
  public final int vertical;

  public Spacing(int horizontal, int vertical) {
    this.horizontal = horizontal;
    this.vertical = vertical;
  }
}
