/*
 * Maps the gs_delivery table and loads a delivery's tree on demand: first its trades, then the
 * goods of each trade, using stores obtained from the record's own session.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 配送。配送トレードを持ち、それぞれが配送商品を持つ。
 */
@Table(name="gs_delivery",store=Delivery.DeliveryStore.class,prefix="dlv",comment="配送")
public class Delivery extends DbRecord {

  /** 配送トレード。{@link #loadDetails()}で読み込まれる */
  public DeliveryTrade[] trades;

  /** 配送トレードと、その配送商品を読み込む */
  public void loadDetails() {
    DeliveryTrade.DeliveryTradeStore tradeStore = getSession().getStore(DeliveryTrade.class);
    DeliveryGoods.DeliveryGoodsStore goodsStore = getSession().getStore(DeliveryGoods.class);
    // Selects the trades whose dvt_delivery_id equals this record's f_id, then runs one query per
    // trade for its goods, so a delivery with three trades issues four queries.
    trades = tradeStore.find(null, "dvt_delivery_id=" + f_id);
    for (DeliveryTrade trade: trades) {
      trade.goods = goodsStore.find(null, "dvg_delivery_trade_id=" + trade.f_id);
    }
  }

  public static class DeliveryStore extends RecordStore<Delivery> {
    public DeliveryStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
