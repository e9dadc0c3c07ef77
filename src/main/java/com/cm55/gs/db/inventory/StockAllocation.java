/*
 * Maps gs_stock_allocation. Each row assigns a quantity from a depot, and optionally from a
 * location inside it, to one customer trade goods line, under the trace of the operation that made
 * the allocation.
 */
package com.cm55.gs.db.inventory;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客トレード商品への在庫の割当
 */
@Table(name="gs_stock_allocation",store=StockAllocation.StockAllocationStore.class,prefix="sta",comment="在庫割当")
public class StockAllocation extends DbRecord {

  @Column(ref=Trace.class,comment="割り当てた操作のトレース")
  public Long sta_trace_id;

  @Column(comment="顧客トレード商品")
  public Long sta_cust_trade_goods_id;

  @Column(type=Double.class,comment="個数")
  public GsQuantity sta_quantity;

  @Column(comment="倉庫")
  public Long sta_depot_id;

  @Column(nullable=true,comment="倉庫内の場所")
  public Long sta_depot_loc_id;

  public static class StockAllocationStore extends RecordStore<StockAllocation> {
    public StockAllocationStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** トレースの操作として、倉庫（と場所）の在庫を商品行に割り当てる */
    public StockAllocation allocate(Long traceId, Long custTradeGoodsId, GsQuantity quantity, Long depotId, Long depotLocId) {
      // Every call creates and writes a new row without any lookup, so two allocations to the same
      // line and depot remain two rows. Nothing is committed here; that is left to the caller's
      // session.
      StockAllocation rec = create();
      rec.sta_trace_id = traceId;
      rec.sta_cust_trade_goods_id = custTradeGoodsId;
      rec.sta_quantity = quantity;
      rec.sta_depot_id = depotId;
      rec.sta_depot_loc_id = depotLocId;
      rec.write(null);
      return rec;
    }
  }
}
