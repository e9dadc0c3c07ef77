/*
 * Printing target for the cash count slip built from counted entries.
 */
package com.cm55.gs.swt.customer.slip;

import com.cm55.gs.swt.register.count.CountEntry;

/**
 * 現金類在高確認の票を印字するもの。
 */
public interface ReceiptSlip {

  void print(CountEntry.Entries entries);
}
