/*
 * Converts hiragana to katakana by passing each char through a HiraganaFilter whose next converter
 * appends the result to a buffer.
 */
package com.cm55.util.kana;

import com.cm55.util.CharConverter;

/**
 * ひらがなをカタカナに変換する
 */
public class KanaConverter {

  /**
   * ひらがな→カタカナ変換
   */
  public static String convert(String s) {

    StringBuffer buf = new StringBuffer();

    HiraganaFilter converter = new HiraganaFilter(new CharConverter(null) {
      @Override
      public void convert(char c) {
        buf.append(c);
      }
    });
    converter.convert(s);
    converter.flush();

    return buf.toString();
  }

  /**
   * カタカナへの変換
   */
  public static class HiraganaFilter extends CharConverter {

    public HiraganaFilter(CharConverter next) {
      super(next);
    }

    @Override
    public void convert(char c) {
      int code = c;
      if (0x3041 <= code && code <= 0x3093) {
        // The two blocks share a layout, so adding the offset maps each char, e.g. 0x3042 becomes
        // 0x30A2.
        c = (char)(0x30A1 + (code - 0x3041));
      }
      super.convert(c);
    }
  }

}
