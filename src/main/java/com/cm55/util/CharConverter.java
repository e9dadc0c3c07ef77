/*
 * Chains character conversion stages: each stage passes characters and flush calls on to its next
 * stage, and a stage with no next stage drops them.
 */
package com.cm55.util;

/**
 * 文字変換の一段。変換した文字を次の段に渡す。
 */
public class CharConverter {

  protected final CharConverter next;

  public CharConverter(CharConverter next) {
    this.next = next;
  }

  public void convert(char c) {
    if (next != null) next.convert(c);
  }

  public void convert(String s) {
    for (int i = 0; i < s.length(); i++) convert(s.charAt(i));
  }

  public void flush() {
    if (next != null) next.flush();
  }
}
