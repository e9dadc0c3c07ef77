/*
 * Counts non-cash payment methods with one row per method at unit 1, so a row's expression is the
 * amount itself; 1200+800 gives 2000.
 */
package com.cm55.gs.swt.register.count;

import com.cm55.gs.db.customer.PaymentMethod;

/**
 * 現金以外の支払方法の在高。支払方法ごとに金額（伝票の金額を+でつないだ式でもよい）を入力する。
 */
public class OtherCountPanel extends CountPanel {

  private PaymentMethod[] methods;

  public void setMethods(PaymentMethod[] methods) {
    this.methods = methods;
    for (PaymentMethod method: methods) addRow(method.cpm_name, 1);
  }

  /** 支払方法ごとの件 */
  @Override
  public void collect(CountEntry.Entries list) {
    for (int row = 0; row < methods.length; row++) list.add(new CountEntry(methods[row].cpm_name, amountOrZero(row), calculated(methods[row])));
  }
}
