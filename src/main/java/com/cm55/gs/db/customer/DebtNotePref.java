/*
 * Serializable preference holding only the remarks printed on customer bills, empty by default.
 */
package com.cm55.gs.db.customer;

import java.io.Serializable;

/**
 * 顧客請求書の設定。設定（Prefs）として保持する。
 */
public class DebtNotePref implements Serializable {
  private static final long serialVersionUID = 1L;

  /** 請求書の備考 */
  public String remarks = "";
}
