/*
 * Immutable margin value: both sizes are fixed at construction and read directly from the public
 * fields.
 */
package com.cm55.gui;

/** 枠の余白。左右はwidth、上下はheight */
public class Margin {
  public final int width;
  public final int height;

  public Margin(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
