/*
 * Exercises delivery records against a fresh in-memory H2 database for each test. One test deletes
 * a delivery with DeliveryDeleter, first as a dry run and then for real; the other navigates from
 * an undelivered record to the records it references. Each test builds its records through the
 * session's stores, writes them and commits before the code under test runs. The session opened at
 * construction is closed after each test.
 */
package com.cm55.gs.db.delivery;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.CustomerGoodsState;
import com.cm55.gs.db.customer.CustomerGoodsState.GoodsState;
import com.cm55.gs.db.inventory.StockAllocation;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;

class DeliveryTest {

  /**
   * The nanoTime suffix gives each test instance its own database, and DB_CLOSE_DELAY=-1 keeps
   * that in-memory database alive after connections close, so a second session sees the committed
   * data.
   */
  DbSession session = new Database("jdbc:h2:mem:delivery" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();
  CustomerGoodsState.GoodsStateStore states = session.getStore(CustomerGoodsState.class);

  @AfterEach
  void close() {
    session.close();
  }

  <T extends DbRecord> T create(Class<T> cls) {
    RecordStore<T> store = session.getStore(cls);
    return store.create();
  }

  /**
   * Builds one delivery line and its goods-state row for the same customer trade goods id:
   * quantity is what the line holds, delivering is what the state records as being delivered, and
   * the two may differ.
   */
  DeliveryGoods goods(DeliveryTrade trade, long ctgId, double quantity, double delivering, Long locId) {
    CustomerGoodsState state = states.create();
    state.cgs_cust_trade_goods_id = ctgId;
    state.cgs_state = GoodsState.DELIVERING;
    state.cgs_quantity = new GsQuantity(delivering);
    state.write(null);
    DeliveryGoods g = create(DeliveryGoods.class);
    g.dvg_delivery_trade_id = trade.f_id;
    g.dvg_cust_trade_goods_id = ctgId;
    g.dvg_quantity = new GsQuantity(quantity);
    g.dvg_depot_id = 5L;
    g.dvg_depot_loc_id = locId;
    g.write(null);
    return g;
  }

  @Test
  void deleteDeliveryRestoresAllocation() {
    Delivery delivery = create(Delivery.class);
    delivery.write(null);
    DeliveryTrade trade = create(DeliveryTrade.class);
    trade.dvt_delivery_id = delivery.f_id;
    trade.dvt_cust_trade_id = 900L;
    trade.write(null);
    DeliveryGoods full = goods(trade, 1001, 3, 3, 6L);
    DeliveryGoods over = goods(trade, 1002, 5, 2, null);
    Trace deleteTrace = create(Trace.class);
    deleteTrace.write(null);
    session.commit(null);

    Set<Long> expected = Set.of(900L, full.f_id, over.f_id, trade.f_id, delivery.f_id);
    // A dry run returns the ids it would touch, including the customer trade id 900 taken from the
    // trade, yet leaves the records and the delivering quantity in place.
    assertEquals(expected, new DeliveryDeleter(session, delivery.f_id).deleteDelivery(deleteTrace, false));
    assertNotNull(session.getRecord(full.f_id));
    assertEquals(new GsQuantity(2), states.getQuantity(1002L, GoodsState.DELIVERING));

    // Here the deleter is built from the record instead of its id, and the same id set comes back.
    assertEquals(expected, new DeliveryDeleter(session, delivery).deleteDelivery(deleteTrace, true));
    session.commit(null);
    for (Long id: Set.of(full.f_id, over.f_id, trade.f_id, delivery.f_id)) assertNull(session.getRecord(id));
    assertEquals(GsQuantity.ZERO, states.getQuantity(1001L, GoodsState.DELIVERING));
    // Goods 1001 had 3 delivering and 3 delivered, so 3 moves back to stock allocation.
    assertEquals(new GsQuantity(3), states.getQuantity(1001L, GoodsState.STOCK_ALLOC));
    assertEquals(GsQuantity.ZERO, states.getQuantity(1002L, GoodsState.DELIVERING));
    // Goods 1002 delivered 5 but had only 2 delivering, so the restored allocation is 2, not 5.
    assertEquals(new GsQuantity(2), states.getQuantity(1002L, GoodsState.STOCK_ALLOC));
    StockAllocation.StockAllocationStore allocs = session.getStore(StockAllocation.class);
    // Both allocations carry the delete trace and the depot location of their delivery line: 6 for
    // the first and null for the second.
    StockAllocation[] made = allocs.findAll(null);
    assertEquals(2, made.length);
    assertEquals(deleteTrace.f_id, made[0].sta_trace_id);
    assertEquals(new GsQuantity(3), made[0].sta_quantity);
    assertEquals(Long.valueOf(6), made[0].sta_depot_loc_id);
    assertEquals(new GsQuantity(2), made[1].sta_quantity);
    assertNull(made[1].sta_depot_loc_id);
  }

  @Test
  void undeliveredRecordFindsItsRecords() {
    Trace trace = create(Trace.class);
    trace.write(null);
    DeliveryGoods goods = create(DeliveryGoods.class);
    goods.dvg_delivery_trade_id = 1L;
    goods.dvg_cust_trade_goods_id = 2L;
    goods.dvg_quantity = new GsQuantity(1.5);
    goods.dvg_depot_id = 3L;
    goods.write(null);
    UndelivReason reason = create(UndelivReason.class);
    reason.write(null);
    UndeliveredRecord rec = create(UndeliveredRecord.class);
    rec.urd_trace_id = trace.f_id;
    rec.urd_delivery_goods_id = goods.f_id;
    rec.urd_quantity = new GsQuantity(1);
    rec.urd_undeliv_reason_id = reason.f_id;
    rec.write(null);
    session.commit(null);

    try (DbSession other = session.getDatabase().openSession()) {
      UndeliveredRecord read = other.getById(rec.f_id);
      assertEquals(trace.f_id, read.getTrace().f_id);
      assertEquals(new GsQuantity(1.5), read.getDeliveryGoods().dvg_quantity);
      assertEquals(reason.f_id, read.getUndelivReason().f_id);
    }
  }
}
