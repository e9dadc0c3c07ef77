/*
 * Maps one goods line of a sales trade: goods, quantity, prices, line discount and sales Method.
 * The sales price times the quantity, less a discount computed by TradeGroup.discount, gives the
 * amount, so returns with negative quantity get negative amounts and discounts. The goods record
 * is cached on the line and can be set before it has been written.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 販売取引の商品行。価格は税込、返品は負の数量。
 */
@Table(name="gs_cust_trade_goods",store=TradeGoods.Store.class,prefix="ctg",comment="販売商品")
public class TradeGoods extends DbRecord {

  /** 販売方法 */
  public enum Method {
    TAKEOUT("持帰", false), DELIVERY("配送", true), RESERVE("取置", true), ORDER("仮注", true);

    public final String desc;
    /** 顧客の指定が必要 */
    public final boolean needsCustomer;

    Method(String desc, boolean needsCustomer) {
      this.desc = desc;
      this.needsCustomer = needsCustomer;
    }

    /** 順に次の方法。最後の次は最初 */
    public Method next() {
      // Wraps around by ordinal: ORDER.next() gives TAKEOUT.
      return values()[(ordinal() + 1) % values().length];
    }
  }

  @Column(ref=CustTrade.class,comment="販売取引")
  public Long ctg_trade_id;

  @Column(comment="取引内の行番号")
  public int ctg_order;

  @Column(ref=GoodsRecord.class,comment="商品")
  public Long ctg_goods_id;

  @Column(size=100,nullable=true,comment="追加名")
  public String ctg_extra_name;

  @Column(type=Double.class,comment="数量")
  public GsQuantity ctg_quantity = GsQuantity.ONE;

  @Column(type=Integer.class,comment="定価（税込）")
  public GsPrice ctg_list_price;

  @Column(type=Integer.class,comment="売価（税込）")
  public GsPrice ctg_sales_price;

  @Column(type=Integer.class,nullable=true,comment="仕入価（税別）")
  public GsPrice ctg_purchase_price;

  @Column(type=Integer.class,nullable=true,comment="特価（税込）")
  public GsPrice ctg_special_price;

  @Column(comment="値引率（％）")
  public int ctg_discount_rate;

  @Column(type=Integer.class,comment="値引額")
  public GsMoney ctg_discount_price = GsMoney.ZERO;

  @Column(comment="販売方法")
  public Method ctg_method = Method.TAKEOUT;

  /** 商品。未書き込みの商品も保持する */
  private GoodsRecord goods;

  public GoodsRecord getGoods() {
    // Loads once and then keeps the object, so changing ctg_goods_id directly afterwards does not
    // refresh it.
    if (goods == null) goods = getSession().getById(ctg_goods_id);
    return goods;
  }

  public void setGoods(GoodsRecord goods) {
    this.goods = goods;
    // The id is copied now; if goods.f_id changes later, ctg_goods_id keeps the old value.
    ctg_goods_id = goods.f_id;
  }

  public Method getMethod() {
    return ctg_method;
  }

  /** 値引き前の金額（売価×数量） */
  public GsMoney getGrossAmount() {
    return ctg_sales_price.multiply(ctg_quantity);
  }

  /** 値引き */
  public GsMoney getDiscount() {
    // Example: price 300, quantity 2 and rate 10 give gross 600 and discount 60; with rate 0 the
    // fixed ctg_discount_price is used instead, negated for a return.
    return TradeGroup.discount(getGrossAmount(), ctg_discount_rate, ctg_discount_price);
  }

  /** 値引き後の金額 */
  public GsMoney getSalesAmount() {
    // Continuing the example, 600 - 60 = 540; quantity -1 at 300 with a fixed 50 gives -300 -
    // (-50) = -250.
    return getGrossAmount().subtract(getDiscount());
  }

  public static class Store extends RecordStore<TradeGoods> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public TradeGoods[] findByTrade(Long tradeId) {
      return loadWhere("ctg_trade_id=?", tradeId);
    }
  }
}
