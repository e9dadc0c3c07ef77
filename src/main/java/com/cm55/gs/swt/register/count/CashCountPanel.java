/*
 * Counts cash with one row per denomination, where a row's amount is the entered count times the
 * face value, and reports one CountEntry for the cash payment method.
 */
package com.cm55.gs.swt.register.count;

import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.value.GsMoney;

/**
 * 現金の在高。金種ごとに枚数を入力する。
 */
public class CashCountPanel extends CountPanel {

  private static final int[] DENOMINATIONS = {10000, 5000, 2000, 1000, 500, 100, 50, 10, 5, 1};

  private final boolean twoThousand;

  /** twoThousandなら二千円札の行を置く */
  public CashCountPanel(boolean twoThousand) {
    this.twoThousand = twoThousand;
  }

  @Override
  protected void setup() {
    // The 2000-yen row is added only when twoThousand is set, and the rows keep the DENOMINATIONS
    // order.
    for (int unit: DENOMINATIONS) if (unit != 2000 || twoThousand) addRow(unit + "円", unit);
  }

  /** 現金の一件 */
  @Override
  public void collect(CountEntry.Entries list) {
    GsMoney total = GsMoney.ZERO;
    // A row with an invalid expression counts as zero in this total.
    for (int row = 0; row < rowCount(); row++) total = total.add(amountOrZero(row));
    PaymentMethod cash = session.<PaymentMethod.Store>getStore(PaymentMethod.class).getByType(PaymentMethod.Type.CASH);
    list.add(new CountEntry(cash.cpm_name, total, calculated(cash)));
  }
}
