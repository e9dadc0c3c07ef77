/*
 * Label item whose setters return the label itself, so calls can be chained.
 */
package com.cm55.gui;

/** ラベル */
public interface LabelItem extends ItemParent {
  LabelItem setText(String text);
  LabelItem setAlignment(int alignment);
}
