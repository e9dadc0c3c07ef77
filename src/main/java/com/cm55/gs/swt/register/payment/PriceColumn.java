/*
 * Gives the table's price column: list price for goods rows, and for other rows the group's sales
 * total before discount.
 */
package com.cm55.gs.swt.register.payment;

/**
 * レジの表の単価（定価、税込）。小計行はその小計の値引き前の合計。
 */
class PriceColumn extends SalesRegisterPanel.FormattedIntColumn {

  PriceColumn(SalesRegisterPanel panel, String caption, String sample) {
    panel.super(caption, sample);
  }

  @Override
  protected int getValue(int row) {
    if (isGoodsItem(row)) return tradeGoodsAt(row).ctg_list_price.toValue();
    return tradeGroupAt(row).ctp_sales_total.toValue();
  }
}
