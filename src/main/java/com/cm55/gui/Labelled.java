/*
 * Titled frame item; setText sets the title and returns the frame, so calls can be chained.
 */
package com.cm55.gui;

/** タイトルを持つ枠 */
public interface Labelled extends ItemParent {
  Labelled setText(String text);
}
