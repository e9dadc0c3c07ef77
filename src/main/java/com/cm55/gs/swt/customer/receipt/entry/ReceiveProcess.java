package com.cm55.gs.swt.customer.receipt.entry;

/**
 * 入金の後に行う処理
 */
public enum ReceiveProcess {
  /** 簡易消込 */
  SIMPLE,
  /** 詳細消込 */
  DETAILED,
  /** 消し込まずに保留する */
  SUSPEND
}
