/*
 * Gives the table's amount column: a goods row shows its sales amount, and any other row shows its
 * trade group's discounted total.
 */
package com.cm55.gs.swt.register.payment;

/**
 * レジの表の金額（値引き後）。小計行は値引き後の小計。
 */
class AmountColumn extends SalesRegisterPanel.FormattedIntColumn {

  AmountColumn(SalesRegisterPanel panel, String caption, String sample) {
    panel.super(caption, sample);
  }

  @Override
  protected int getValue(int row) {
    if (isGoodsItem(row)) return tradeGoodsAt(row).getSalesAmount().toValue();
    return tradeGroupAt(row).getDiscountedTotal().toValue();
  }
}
