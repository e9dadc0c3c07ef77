/*
 * Maps a subtotal line of a sales trade with a stored total and a rate or fixed discount; the
 * static discount rule is shared with TradeGoods.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 販売取引の小計行。直前の小計行の後からこの行までの商品行をまとめ、値引きできる。
 */
@Table(name="gs_cust_trade_group",store=TradeGroup.Store.class,prefix="ctp",comment="販売小計")
public class TradeGroup extends DbRecord {

  @Column(ref=CustTrade.class,comment="販売取引")
  public Long ctp_trade_id;

  @Column(comment="取引内の行番号")
  public int ctp_order;

  @Column(type=Integer.class,comment="商品行の金額の合計")
  public GsMoney ctp_sales_total = GsMoney.ZERO;

  @Column(comment="値引率（％）")
  public int ctp_discount_rate;

  @Column(type=Integer.class,comment="値引額")
  public GsMoney ctp_discount_price = GsMoney.ZERO;

  /** 値引き後の合計 */
  public GsMoney getDiscountedTotal() {
    // Uses the stored ctp_sales_total, not a sum recomputed from goods lines. Example: 1234 at 10%
    // gives 1234 - 123 = 1111.
    return ctp_sales_total.subtract(discount(ctp_sales_total, ctp_discount_rate, ctp_discount_price));
  }

  /** 金額の値引き。率があれば円未満切り捨ての率、無ければ額。返品（負の金額）では負 */
  static GsMoney discount(GsMoney amount, int rate, GsMoney price) {
    // A positive rate wins over price. Long arithmetic avoids int overflow, and division truncates
    // toward zero, so -1234 at 10% gives -123.
    if (rate > 0) return new GsMoney((int)((long)amount.toValue() * rate / 100));
    return amount.isNegative() ? price.negate() : price;
  }

  public static class Store extends RecordStore<TradeGroup> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public TradeGroup[] findByTrade(Long tradeId) {
      return loadWhere("ctp_trade_id=?", tradeId);
    }
  }
}
