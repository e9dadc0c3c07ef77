/*
 * Maps the gs_delivery_goods table: one goods line of a delivery trade, with the quantity shipped,
 * the depot it leaves from and, optionally, a location inside that depot.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 配送トレードに含まれる一つの商品行
 */
@Table(name="gs_delivery_goods",store=DeliveryGoods.DeliveryGoodsStore.class,prefix="dvg",comment="配送商品")
public class DeliveryGoods extends DbRecord {

  @Column(ref=DeliveryTrade.class,comment="配送トレード")
  public Long dvg_delivery_trade_id;

  @Column(comment="顧客トレード商品")
  public Long dvg_cust_trade_goods_id;

  /**
   * The type attribute declares Double as the column's stored type, while the field itself holds a
   * GsQuantity.
   */
  @Column(type=Double.class,comment="配送個数")
  public GsQuantity dvg_quantity;

  @Column(comment="出庫倉庫")
  public Long dvg_depot_id;

  @Column(nullable=true,comment="出庫倉庫内の場所")
  public Long dvg_depot_loc_id;

  public static class DeliveryGoodsStore extends RecordStore<DeliveryGoods> {
    public DeliveryGoodsStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
