/*
 * Multi-line text item whose changing methods return the item, so calls can be chained; the text
 * limit can be set and read back.
 */
package com.cm55.gui;

/** 複数行テキスト */
public interface TextInput extends ItemParent {
  TextInput reset();
  TextInput append(String line);
  TextInput setTextLimit(int value);
  int getTextLimit();
}
