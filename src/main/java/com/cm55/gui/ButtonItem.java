/*
 * Factory-made push button whose caption can be replaced through setText.
 */
package com.cm55.gui;

/** プッシュボタン */
public interface ButtonItem extends ItemParent {
  void setText(String text);
}
