/*
 * Maps gs_price_slot, which holds one tax-exclusive price per goods and PriceKind. Both get and
 * put go through the private find; put rewrites the existing row for a pair or creates one, so
 * repeated puts for the same pair update a single row rather than adding rows.
 */
package com.cm55.gs.db.goods;

import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 商品の一種類の価格（税別）。商品と種類ごとに一つ。
 */
@Table(name="gs_price_slot",store=PriceSlot.Store.class,prefix="prs",comment="商品価格")
public class PriceSlot extends DbRecord {

  @Column(ref=GoodsRecord.class,comment="商品")
  public Long prs_goods_id;

  @Column(comment="種類")
  public PriceKind prs_kind;

  @Column(type=Integer.class,comment="価格（税別）")
  public GsPrice prs_price;

  public static class Store extends RecordStore<PriceSlot> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 商品のその種類の価格。無ければnull */
    public GsPrice get(Long goodsId, PriceKind kind) {
      PriceSlot slot = find(goodsId, kind);
      return slot == null ? null : slot.prs_price;
    }

    /** 商品のその種類の価格を書き込む */
    public void put(Long goodsId, PriceKind kind, GsPrice price) {
      PriceSlot slot = find(goodsId, kind);
      // When there is no slot yet for this goods and kind, a new record gets its key fields; the
      // price set below applies in either case.
      if (slot == null) {
        slot = create();
        slot.prs_goods_id = goodsId;
        slot.prs_kind = kind;
      }
      slot.prs_price = price;
      slot.write(null);
    }

    private PriceSlot find(Long goodsId, PriceKind kind) {
      PriceSlot[] found = loadWhere("prs_goods_id=? and prs_kind=?", goodsId, kind);
      return found.length == 0 ? null : found[0];
    }
  }
}
