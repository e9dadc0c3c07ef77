/*
 * Gives the table's name column: non-goods rows show the subtotal caption, and goods rows show the
 * display name, followed by a space and the extra name when one is set.
 */
package com.cm55.gs.swt.register.payment;

import com.cm55.gs.db.customer.TradeGoods;

/**
 * レジの表の商品名と追加名。小計行は「小計」。
 */
class GoodsNameColumn extends SalesRegisterPanel.ItemColumn {

  GoodsNameColumn(SalesRegisterPanel panel, String caption, String sample) {
    panel.super(caption, sample);
  }

  @Override
  public String getText(int row) {
    if (!isGoodsItem(row)) return "　　小計";
    TradeGoods goods = tradeGoodsAt(row);
    String name = goods.getGoods().getDisplayName();
    return goods.ctg_extra_name == null ? name : name + " " + goods.ctg_extra_name;
  }
}
