/*
 * Formats integers with Japanese-locale grouping, which uses commas; negative values keep a
 * leading minus, so -1234 gives -1,234.
 */
package com.cm55.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 数値の表示
 */
public class Numbers {

  /** 三桁ごとにカンマで区切る。例えば1234567は"1,234,567" */
  public static String toString(int value) {
    return NumberFormat.getIntegerInstance(Locale.JAPAN).format(value);
  }
}
