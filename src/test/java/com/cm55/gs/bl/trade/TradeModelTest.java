/*
 * Tests the trade model of a sales register against an in-memory H2 database for each test
 * instance. The tests cover adding and returning goods with tax, subtotals and discounts, payments
 * by cash, points and other methods, suspending a trade and resuming it from another session, and
 * committing a finished sale. Each test gets a terminal, a staff record, two goods priced 1000 and
 * 500 before tax, and a model started on DAY at 10:00 whose ModelEvents are collected in order.
 */
package com.cm55.gs.bl.trade;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.PriceKind;
import com.cm55.gs.db.goods.PriceSlot;
import com.cm55.gs.db.register.CashBalance;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.PendingActions;
import com.cm55.gs.orm.QueryResult;
import com.cm55.gs.orm.Transaction;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

class TradeModelTest {

  static final EDate DAY = new EDate(2024, 5, 1);

  /**
   * nanoTime in the name gives each test instance its own database, and DB_CLOSE_DELAY=-1 keeps
   * the database alive while other sessions open and close.
   */
  Database db = new Database("jdbc:h2:mem:trade" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
  DbSession session = db.openSession();
  Terminal terminal = Terminal.open(session);
  /**
   * write saves and commits at once, so other sessions can read the record afterwards.
   */
  Staff staff = write(session.<Staff.Store>getStore(Staff.class).create());
  /**
   * Prices are tax-exclusive, and the expected values below use 10 percent tax, so a lists at 1100
   * and b at 550.
   */
  GoodsRecord a = goods("鉢", 1000), b = goods("土", 500);
  TradeModel model = newModel();
  List<TradeModel.ModelEvent> events = new ArrayList<>();

  @AfterEach
  void close() {
    session.close();
  }

  <T extends com.cm55.gs.orm.DbRecord> T write(T rec) {
    rec.write(null);
    session.commit(null);
    return rec;
  }

  /** 税別売価の商品 */
  GoodsRecord goods(String name, int price) {
    GoodsRecord goods = session.<GoodsRecord.Store>getStore(GoodsRecord.class).create();
    goods.gds_name = name;
    write(goods);
    // The selling price is kept in a price slot keyed by the goods id, so the goods record must be
    // written first to get its f_id.
    session.<PriceSlot.Store>getStore(PriceSlot.class).put(goods.f_id, PriceKind.Selling, new GsPrice(price));
    session.commit(null);
    return goods;
  }

  TradeModel newModel() {
    TradeModel m = new TradeModel(session, terminal, staff);
    // Starts the trade on DAY at 10:00. The listener is added afterwards, so events fired during
    // setup are not recorded.
    new SalesModelFactory(session, DAY).initialize(m, new ETime(10, 0, 0));
    // record is found by name and receives every ModelEvent subclass.
    m.addListener(TradeModel.ModelEvent.class, this, "record");
    return m;
  }

  void record(TradeModel.ModelEvent e) {
    events.add(e);
  }

  Customer customer(int points) {
    Customer c = session.<Customer.Store>getStore(Customer.class).create();
    c.cst_name = "顧客";
    c.cst_points = new GsMoney(points);
    return write(c);
  }

  GsMoney total() {
    return model.getTrade().ctd_sales_price;
  }

  @Test
  void saleOfThreeAndOneReturned() {
    // Adds one a, changes row 0 to a quantity of 3, then returns one b with an extra name: 3 *
    // 1100 = 3300 and -550 give a total of 2750, which includes 300 - 50 = 250 of tax.
    TradeModel.GoodsItem item = model.addGoods(a, null, null, GsQuantity.ONE, null);
    model.setQuantity(0, new GsQuantity(3));
    model.addGoods(b, null, null, GsQuantity.MINUS_ONE, "青");
    assertEquals(new GsPrice(1100), item.getRecord().ctg_list_price);
    assertEquals(new GsMoney(3300), item.getRecord().getSalesAmount());
    assertEquals(new GsMoney(-550), ((TradeGoods)model.getItem(1).getRecord()).getSalesAmount());
    assertEquals(new GsMoney(2750), total());
    assertEquals(new GsMoney(250), model.getTrade().ctd_tax);
    // Event order: row 0 added, row 0 changed for the quantity, row 1 added.
    assertEquals(0, ((TradeModel.ItemAddedEvent)events.get(0)).row);
    assertTrue(events.get(1) instanceof TradeModel.ItemChangedEvent);
    assertEquals(1, ((TradeModel.ItemAddedEvent)events.get(2)).row);
    // Removing row 0 leaves only the return, so the total falls to -550.
    model.removeItem(0);
    assertEquals(0, ((TradeModel.ItemRemovedEvent)events.get(3)).row);
    assertEquals(new GsMoney(-550), total());
  }

  @Test
  void subtotalAndDiscounts() {
    // validateSubtotal returns a message, or null when a subtotal may be made.
    assertEquals("商品がありません", model.validateSubtotal());
    model.addGoods(a, null, null, new GsQuantity(2), null);
    model.addGoods(b, null, null, GsQuantity.ONE, null);
    // 50 off row 1 (b at 550) gives 2200 + 500 = 2700 before any group discount.
    model.setDiscountPrice(1, new GsMoney(50));
    assertNull(model.validateSubtotal());
    // makeSubtotal adds the group row, so the closeSubtotal call that follows adds nothing, as the
    // unchanged event count shows.
    model.makeSubtotal();
    assertEquals("小計済みです", model.validateSubtotal());
    int count = events.size();
    model.closeSubtotal();
    assertEquals(count, events.size());
    // Row 2 is the group. The goods above it are locked, while the group itself stays editable.
    assertTrue(model.getItem(2) instanceof TradeModel.GroupItem);
    assertTrue(model.getItem(0).isLocked());
    assertFalse(model.getItem(2).isLocked());
    // 10 percent off the group: 2700 - 270 = 2430.
    model.setDiscountRate(2, 10);
    assertEquals(new GsMoney(2430), total());
    // A price discount replaces the rate: 2700 - 100 = 2600.
    model.setDiscountPrice(2, new GsMoney(100));
    assertEquals(new GsMoney(2600), total());
    // The expected values fit a discount equal to the tax inside the undiscounted amount,
    // replacing the 100 off. 2700 holds 245 of tax, leaving 2455, and the new a row at 1100 holds
    // 100, leaving 1000.
    assertEquals(new GsMoney(245), model.applyTaxDiscount(2));
    model.addGoods(a, null, null, GsQuantity.ONE, null);
    assertEquals(new GsMoney(100), model.applyTaxDiscount(3));
    assertEquals(new GsMoney(2455 + 1000), total());
    // With goods after the last group, closeSubtotal now ends with an ItemAddedEvent.
    model.closeSubtotal();
    assertTrue(events.get(events.size() - 1) instanceof TradeModel.ItemAddedEvent);
    // Turning editing off locks every row, including row 4 added by closeSubtotal.
    model.setEditable(false);
    assertTrue(model.getItem(4).isLocked());
  }

  @Test
  void cashPointsAndOtherPayments() {
    model.addGoods(a, null, null, new GsQuantity(2), null);
    PaymentList payments = model.getPaymentList();
    // The status stays valid while money is still owed, and its message shows the unpaid 2200 (two
    // a at 1100).
    assertTrue(payments.getStatus().isValid());
    assertEquals("未収金額：2200円", payments.getStatus().getMessage());
    payments.setCash(new GsMoney(1000));
    // The balance is the amount paid minus the amount due: 1000 - 2200 = -1200.
    assertEquals(new GsMoney(-1200), payments.getStatus().getBalance());
    payments.setCash(new GsMoney(2200));
    assertTrue(payments.getStatus().getBalance().isZero());
    assertEquals(new GsMoney(2200), payments.get(0).getAmount());

    Customer customer = customer(500);
    model.setCustomer(customer);
    Customer held = customer(100);
    held.cst_point_terminal_id = -1L;
    write(held);
    // held has a point terminal id set, and reserving its points is refused; the other customer
    // can reserve 300 of its 500.
    assertFalse(new RewardsModel(held).reserve(new GsMoney(100)));
    assertTrue(new RewardsModel(customer).reserve(new GsMoney(300)));
    payments.setPaymentByType(PaymentMethod.Type.POINTS, new GsMoney(300));
    PaymentMethod card = session.<PaymentMethod.Store>getStore(PaymentMethod.class).create();
    card.cpm_name = "カード";
    write(card);
    // Points 300, card 1000 and cash 2200 pay 3500 against 2200 due, so the change is 1300.
    payments.put(card, new GsMoney(1000));
    assertEquals(new GsMoney(1300), payments.getChange());
    // Cash of 1000 lowers the amount paid to 2300 and the change to 100, and the 900 in the list
    // shows that the change is taken out of the cash entry.
    payments.setCash(new GsMoney(1000));
    assertEquals(new GsMoney(100), payments.getChange());
    assertEquals("[900, 300, 1000]", amounts(payments));
    assertEquals("現金：900　ポイント：300　カード：1000　お釣り：100円", payments.getSummary());
    // A card amount larger than the whole bill puts the status into error.
    payments.put(card, new GsMoney(3000));
    assertTrue(payments.getStatus().hasError());
    // An amount of zero removes the card entry entirely.
    payments.put(card, GsMoney.ZERO);
    assertNull(payments.find(card));

    // After clear, the same payment list is reused. A single returned b leaves 550 owed to the
    // customer, which shows as change with an entry of -550.
    model.clear();
    model.addGoods(b, null, null, GsQuantity.MINUS_ONE, null);
    assertEquals(new GsMoney(550), payments.getChange());
    assertEquals("[-550]", amounts(payments));
  }

  String amounts(PaymentList payments) {
    List<GsMoney> list = new ArrayList<>();
    for (PaymentEntry entry: payments.getPayments()) list.add(entry.getAmount());
    return list.toString();
  }

  @Test
  void suspendResumeAndDelete() {
    model.addGoods(a, null, null, GsQuantity.ONE, null);
    model.makeSubtotal();
    model.addGoods(b, null, null, new GsQuantity(2), "青");
    model.setCustomer(customer(0));
    model.suspend();
    session.commit(null);
    CustTrade.Store trades = session.getStore(CustTrade.class);
    // A suspended trade is stored as invalid for its terminal, and that is how it is found for
    // resuming.
    assertEquals(model.getTrade().f_id, trades.findInvalid(terminal.f_id)[0].f_id);

    // A second session shows that the trade was stored in the database rather than kept only in
    // memory.
    try (DbSession other = db.openSession()) {
      TradeModel resumed = new TradeModel(other, model.getTrade().f_id);
      // Three rows: a, the subtotal group, then two b with the extra name.
      assertEquals(3, resumed.getItemCount());
      assertTrue(resumed.getItem(1) instanceof TradeModel.GroupItem);
      TradeModel.GoodsItem last = (TradeModel.GoodsItem)resumed.getItem(2);
      assertEquals("土", last.getGoods().gds_name);
      assertEquals("青", last.getRecord().ctg_extra_name);
      // 1100 + 2 * 550 = 2200.
      assertEquals(new GsMoney(2200), resumed.getTrade().ctd_sales_price);
      assertEquals("顧客", resumed.getTrade().getCustomer().getName());
      resumed.delete();
      other.commit(null);
    }
    // Deleting through the other session removed both the invalid trade and its goods rows, as the
    // first session now sees.
    assertEquals(0, trades.findInvalid(terminal.f_id).length);
    assertEquals(0, session.<TradeGoods.Store>getStore(TradeGoods.class).findByTrade(model.getTrade().f_id).length);
  }

  /** SalesRegisterPanel.endOfSalesの手順 */
  @Test
  void committedSale() {
    Customer customer = customer(500);
    PaymentMethod cash = session.<PaymentMethod.Store>getStore(PaymentMethod.class).getByType(PaymentMethod.Type.CASH);
    CashBalance.Store balances = session.getStore(CashBalance.class);
    // The cash balance starts at 1000, and the sale's net cash of 2450 is expected to raise it to
    // 3450.
    balances.add(terminal.f_id, cash.f_id, new GsMoney(1000));
    session.commit(null);

    // This first transaction is rolled back and the cache is cleared, so the database writes
    // checked below can only come from the model's pending actions and the second transaction.
    Transaction tx = session.beginTransaction();
    model.addGoods(a, null, null, new GsQuantity(3), null);
    model.addGoods(b, null, null, GsQuantity.MINUS_ONE, null);
    model.setCustomer(customer);
    new RewardsModel(customer).reserve(new GsMoney(300));
    model.getPaymentList().setPaymentByType(PaymentMethod.Type.POINTS, new GsMoney(300));
    model.getPaymentList().setCash(new GsMoney(3000));
    model.closeSubtotal();
    model.setEditable(false);
    tx.rollback();
    session.clearCache();
    tx = session.beginTransaction();
    Trace trace = model.getTrace();
    trace.trc_terminal_id = terminal.f_id;
    trace.trc_staff_id = staff.f_id;
    // getTransactions collects the trade's writes, which run against db after the balance update
    // has committed.
    PendingActions actions = model.getTransactions();
    // Each payment entry is added to the balance for its own method, so only the cash entry
    // changes the cash balance.
    for (PaymentEntry rec: model.getPaymentList().getPayments()) balances.add(terminal.f_id, rec.crc_method_id, rec.crc_amount);
    tx.commit();
    actions.execute(db);

    try (DbSession other = db.openSession()) {
      CustTrade trade = other.<CustTrade.Store>getStore(CustTrade.class).get(model.getTrade().f_id);
      // The committed trade is valid and holds 3 * 1100 - 550 = 2750.
      assertTrue(trade.ctd_valid);
      assertEquals(new GsMoney(2750), trade.ctd_sales_price);
      Trace saved = other.getById(trade.ctd_trace_id);
      assertEquals(DAY, saved.trc_date);
      assertEquals(staff.f_id, saved.trc_staff_id);
      try (QueryResult qr = other.query("select g.ctg_goods_id, g.ctg_quantity, g.ctg_sales_price from gs_cust_trade_goods g "
          + "join gs_cust_trade t on t.f_id=g.ctg_trade_id where t.ctd_valid and t.ctd_date=? order by g.ctg_order", DAY)) {
        assertTrue(qr.next());
        // The quantity comes back as a double and the price as an integer, as 3.0 and 1100 show.
        assertEquals(List.of(a.f_id, 3.0, 1100), List.of(qr.getObject(0), qr.getObject(1), qr.getObject(2)));
        assertTrue(qr.next());
        assertEquals(List.of(b.f_id, -1.0, 550), List.of(qr.getObject(0), qr.getObject(1), qr.getObject(2)));
        assertFalse(qr.next());
      }
      PaymentEntry[] receipts = other.<PaymentEntry.Store>getStore(PaymentEntry.class).findByTrade(trade.f_id);
      // Receipts are 300 in points and 2450 in cash, which is the 3000 tendered less 550 change.
      assertEquals(List.of(new GsMoney(300), new GsMoney(2450)), List.of(receipts[0].crc_amount, receipts[1].crc_amount));
      assertEquals(trace.f_id, receipts[0].crc_trace_id);
      assertEquals(new GsMoney(3450), other.<CashBalance.Store>getStore(CashBalance.class).find(terminal.f_id, cash.f_id).rgb_amount);
      Customer after = other.getById(customer.f_id);
      // 500 - 300 points used = 200, and the point terminal mark is cleared.
      assertEquals(new GsMoney(200), after.cst_points);
      assertNull(after.cst_point_terminal_id);
      // No invalid trade remains for the terminal, so the sale was not left suspended.
      assertEquals(0, other.<CustTrade.Store>getStore(CustTrade.class).findInvalid(terminal.f_id).length);
    }
  }
}
