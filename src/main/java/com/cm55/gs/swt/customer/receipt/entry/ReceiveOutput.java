/*
 * Immutable pair of the written payment entry and the follow-up process picked in ReceiveDialog.
 */
package com.cm55.gs.swt.customer.receipt.entry;

import com.cm55.gs.db.customer.PaymentEntry;

/**
 * 入金ダイアログの結果。書き込んだ入金と、続けて行う処理
 */
public class ReceiveOutput {
  public final PaymentEntry receiving;
  public final ReceiveProcess process;

  public ReceiveOutput(PaymentEntry receiving, ReceiveProcess process) {
    this.receiving = receiving;
    this.process = process;
  }
}
