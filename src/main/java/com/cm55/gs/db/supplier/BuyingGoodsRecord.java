/*
 * Maps gs_supp_buying_goods, the goods lines of a purchase, each with a quantity and a unit
 * purchase price. The getters resolve the parent purchase and the goods through the session by id,
 * and the store, BuyingGoodsFinder, fetches lines by id or by purchase.
 */
package com.cm55.gs.db.supplier;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 仕入の商品行。
 */
@Table(name="gs_supp_buying_goods",store=BuyingGoodsRecord.BuyingGoodsFinder.class,prefix="sbg",comment="仕入商品")
public class BuyingGoodsRecord extends DbRecord {

  @Column(ref=BuyingGroupRecord.class,comment="仕入")
  public Long sbg_buying_group_id;

  @Column(ref=GoodsRecord.class,comment="商品")
  public Long sbg_goods_id;

  /**
   * A new line defaults to a quantity of GsQuantity.ONE and a unit price of 0.
   */
  @Column(type=Double.class,comment="数量")
  public GsQuantity sbg_quantity = GsQuantity.ONE;

  @Column(type=Integer.class,comment="仕入単価")
  public GsPrice sbg_unit_price = new GsPrice(0);

  public BuyingGroupRecord getBuyingGroup() {
    return getSession().getById(sbg_buying_group_id);
  }

  public GoodsRecord getGoods() {
    return getSession().getById(sbg_goods_id);
  }

  public static class BuyingGoodsFinder extends RecordStore<BuyingGoodsRecord> {
    public BuyingGoodsFinder(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public BuyingGoodsRecord find(Long id) {
      return get(id);
    }

    /** 仕入の商品行 */
    public BuyingGoodsRecord[] findByGroup(Long groupId) {
      // The lines come back in database order; no sort is applied.
      return loadWhere("sbg_buying_group_id=?", groupId);
    }
  }
}
