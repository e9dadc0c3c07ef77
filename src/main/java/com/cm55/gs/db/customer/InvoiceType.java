package com.cm55.gs.db.customer;

/**
 * 販売時に発行する書類。NONEはレシート。
 */
public enum InvoiceType {
  NONE,
  /** 納品書 */
  INVOICE,
  /** 納品請求書 */
  BILL;
}
