/*
 * Check box item whose checked state is read and set as a boolean.
 */
package com.cm55.gui;

/** チェックボックス */
public interface Checkable extends ItemParent {
  boolean getSelection();
  void setSelection(boolean value);
}
