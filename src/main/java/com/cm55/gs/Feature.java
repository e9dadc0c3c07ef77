package com.cm55.gs;

/**
 * 機能の切り替え。{@link SysConfig#isEnabled(Feature)}で調べる。
 */
public enum Feature {
  /** 掛売 */
  CREDIT_SALE;
}
