/*
 * Panel item whose outer margin and inner spacing are set from Margin and Spacing values.
 */
package com.cm55.gui;

/** 余白と間隔を持つパネル */
public interface Container extends ItemParent {
  void setMargin(Margin margin);
  void setSpacing(Spacing spacing);
}
