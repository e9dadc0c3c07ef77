/*
 * Keeps, for each sales goods line and state, how many units are in that state, one row per pair.
 * The Store reads a count (ZERO when no row exists) and moves units between states by lowering one
 * row and raising the other, creating rows on first use.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客トレード商品の、状態ごとの個数。商品行と状態の組に一行。
 */
@Table(name="gs_cust_goods_state",store=CustomerGoodsState.GoodsStateStore.class,prefix="cgs",comment="顧客商品状態")
public class CustomerGoodsState extends DbRecord {

  /** 商品の状態。序数で格納されるので、順序を変えてはいけない */
  public enum GoodsState {
    /** 在庫を割り当て済み */
    STOCK_ALLOC,
    /** 配送中 */
    DELIVERING;
  }

  @Column(comment="顧客トレード商品")
  public Long cgs_cust_trade_goods_id;

  /**
   * Stored by ordinal, so GoodsState constants may only be appended.
   */
  @Column(comment="状態")
  public GoodsState cgs_state;

  @Column(type=Double.class,comment="個数")
  public GsQuantity cgs_quantity;

  public static class GoodsStateStore extends RecordStore<CustomerGoodsState> {
    public GoodsStateStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 商品行のその状態の個数。無ければZERO */
    public GsQuantity getQuantity(Long custTradeGoodsId, GoodsState state) {
      CustomerGoodsState rec = getState(custTradeGoodsId, state);
      return rec == null ? GsQuantity.ZERO : rec.cgs_quantity;
    }

    /** 商品行のquantity個をfrom状態からto状態へ移す */
    public void moveState(Long custTradeGoodsId, GoodsState from, GsQuantity quantity, GoodsState to) {
      CustomerGoodsState fromRec = getOrCreate(custTradeGoodsId, from);
      fromRec.cgs_quantity = fromRec.cgs_quantity.subtract(quantity);
      fromRec.write(null);
      CustomerGoodsState toRec = getOrCreate(custTradeGoodsId, to);
      toRec.cgs_quantity = toRec.cgs_quantity.add(quantity);
      toRec.write(null);
    }

    private CustomerGoodsState getState(Long custTradeGoodsId, GoodsState state) {
      CustomerGoodsState[] recs = loadWhere("cgs_cust_trade_goods_id=? and cgs_state=?", custTradeGoodsId, state);
      return recs.length == 0 ? null : recs[0];
    }

    private CustomerGoodsState getOrCreate(Long custTradeGoodsId, GoodsState state) {
      CustomerGoodsState rec = getState(custTradeGoodsId, state);
      if (rec != null) return rec;
      rec = create();
      rec.cgs_cust_trade_goods_id = custTradeGoodsId;
      rec.cgs_state = state;
      rec.cgs_quantity = GsQuantity.ZERO;
      return rec;
    }
  }
}
