/*
 * Normalizes strings: null and empty both become null, while whitespace-only strings are returned
 * unchanged.
 */
package com.cm55.util;

/**
 * 文字列の処理
 */
public class StringUtil {

  /** 空文字列ならnull、そうでなければそのまま */
  public static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }
}
