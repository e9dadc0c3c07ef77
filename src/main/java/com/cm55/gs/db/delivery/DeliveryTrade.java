/*
 * Maps the gs_delivery_trade table, which links a delivery (by dvt_delivery_id) to a customer
 * trade. The goods field carries no Column annotation, so it holds loaded child records rather
 * than stored data.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 配送に含まれる、一つの顧客トレード
 */
@Table(name="gs_delivery_trade",store=DeliveryTrade.DeliveryTradeStore.class,prefix="dvt",comment="配送トレード")
public class DeliveryTrade extends DbRecord {

  @Column(ref=Delivery.class,comment="配送")
  public Long dvt_delivery_id;

  @Column(comment="顧客トレード")
  public Long dvt_cust_trade_id;

  /** 配送商品。{@link Delivery#loadDetails()}で読み込まれる */
  public DeliveryGoods[] goods;

  public static class DeliveryTradeStore extends RecordStore<DeliveryTrade> {
    public DeliveryTradeStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
