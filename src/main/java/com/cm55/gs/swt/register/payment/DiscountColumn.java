/*
 * Gives the table's discount column; for a group row the discount is the sales total minus the
 * discounted total, so 5000 and 4500 show 500.
 */
package com.cm55.gs.swt.register.payment;

import com.cm55.gs.db.customer.TradeGroup;

/**
 * レジの表の値引き（率のものも額で）。無ければ空。
 */
class DiscountColumn extends SalesRegisterPanel.IntColumn {

  DiscountColumn(SalesRegisterPanel panel, String caption, String sample) {
    panel.super(caption, sample);
  }

  @Override
  protected int getValue(int row) {
    if (isGoodsItem(row)) return tradeGoodsAt(row).getDiscount().toValue();
    TradeGroup group = tradeGroupAt(row);
    return group.ctp_sales_total.subtract(group.getDiscountedTotal()).toValue();
  }
}
