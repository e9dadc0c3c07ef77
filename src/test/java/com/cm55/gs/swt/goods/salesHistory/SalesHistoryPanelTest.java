/*
 * Checks the sales history window for the goods selected in the store. The left grid sums
 * completed sales per day, month or year, and selecting a period lists in the right grid the
 * buying lines delivered in it, from which 表示 opens the buying group. The @BeforeEach method
 * builds five sales of apples and oranges, selects apple, opens the main window and then its 販売履歴
 * window, and tells the two grids apart by their column counts of 4 and 7. span picks a radio
 * button and select picks a grid row, each firing Selection by hand because the setters send no
 * event.
 */
package com.cm55.gs.swt.goods.salesHistory;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.supplier.BuyingGoodsRecord;
import com.cm55.gs.db.supplier.BuyingGroupRecord;
import com.cm55.gs.db.supplier.Supplier;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.ui.SwtDriver;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

class SalesHistoryPanelTest {

  /**
   * The nanoTime suffix keeps each test instance on its own in-memory database.
   */
  DbSession session = new Database("jdbc:h2:mem:historyPanel" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();
  GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
  Staff staff = rec(Staff.class, s -> s.stf_name = "山田");
  Terminal term = rec(Terminal.class, t -> t.trm_name = "レジ1");
  GoodsRecord apple = rec(GoodsRecord.class, g -> { g.gds_code = 1; g.gds_name = "りんご"; });
  GoodsRecord orange = rec(GoodsRecord.class, g -> { g.gds_code = 2; g.gds_name = "みかん"; });
  Shell main, win;
  Table left, right;

  <T extends DbRecord> T rec(Class<T> cls, Consumer<T> fill) {
    RecordStore<T> store = session.getStore(cls);
    T r = store.create();
    fill.accept(r);
    // insert is not followed by a commit; the window reads through this same session.
    r.insert(null);
    return r;
  }

  /** 一つの販売取引。各行は単価100円、値引率rate％ */
  void sale(EDate date, boolean valid, GoodsRecord goods, int rate, double... quantities) {
    // One trade per call, with each quantity as its own line, so a call with 2 and 1 is one
    // customer buying quantity 3.
    CustTrade trade = rec(CustTrade.class, t -> { t.ctd_date = date; t.ctd_valid = valid; t.ctd_terminal_id = term.f_id; });
    for (double q: quantities) rec(TradeGoods.class, g -> {
      g.ctg_trade_id = trade.f_id;
      g.setGoods(goods);
      g.ctg_quantity = new GsQuantity(q);
      // List and sales price are both 100, so a line's amount is quantity × 100 less the discount:
      // 3 × 100 at 10% gives 270.
      g.ctg_list_price = g.ctg_sales_price = new GsPrice(100);
      g.ctg_discount_rate = rate;
    });
  }

  @BeforeEach
  void open() {
    // Apple has three valid sales, two in one month and one in the next year, plus an invalid one
    // that the sums leave out; the orange sale shows only after the selection moves to orange.
    sale(new EDate(2024, 5, 3), true, apple, 10, 2, 1);
    sale(new EDate(2024, 5, 20), true, apple, 0, 3);
    sale(new EDate(2025, 1, 10), true, apple, 0, 1);
    sale(new EDate(2024, 5, 3), false, apple, 0, 5);
    sale(new EDate(2024, 5, 3), true, orange, 0, 4);
    // Apple is selected before the window opens, so the first listing is of apple.
    goodsStore.select(null, apple);
    main = Main.createMainWindow(Display.getDefault(), session);
    SwtDriver.press(main, "販売履歴");
    // The history window is found among the main shell's child shells by its title.
    for (Shell s: main.getShells()) if (s.getText().equals("販売履歴")) win = s;
    left = SwtDriver.find(win, Table.class, t -> t.getColumnCount() == 4);
    right = SwtDriver.find(win, Table.class, t -> t.getColumnCount() == 7);
  }

  @AfterEach
  void close() {
    main.dispose();
    session.close();
  }

  static List<String> rows(Table table) {
    List<String> list = new ArrayList<>();
    for (TableItem item: table.getItems()) {
      List<String> cells = new ArrayList<>();
      // Cells are joined with | in column order, and an empty cell stays as an empty string
      // between separators.
      for (int i = 0; i < table.getColumnCount(); i++) cells.add(item.getText(i));
      list.add(String.join("|", cells));
    }
    return list;
  }

  void span(String label) {
    Button b = SwtDriver.find(win, Button.class, x -> x.getText().equals(label));
    // Only the chosen radio button is left selected, as a user click would leave the group.
    for (Control c: b.getParent().getChildren()) ((Button)c).setSelection(c == b);
    b.notifyListeners(SWT.Selection, new Event());
  }

  static void select(Table table, int row) {
    table.setSelection(row);
    table.notifyListeners(SWT.Selection, new Event());
  }

  @Test
  void summarisesCompletedSalesOfTheSelectedGoodsByDayMonthAndYear() {
    Label total = SwtDriver.find(win, Label.class, l -> l.getText().startsWith("客数計"));
    // The two lines of one sale count one customer; the amount is after the 10% discount.
    assertEquals(List.of("2024/05/03|1|3|270", "2024/05/20|1|3|300", "2025/01/10|1|1|100"), rows(left));
    // 3 customers, quantity 3+3+1=7 and amount 270+300+100=670; the invalid sale of 5 counts
    // nowhere.
    assertEquals("客数計：3　数量計：7　金額計：670", total.getText());
    span("月別");
    // By month, the two sales of the first month merge: 2 customers, quantity 6 and amount
    // 270+300=570.
    assertEquals(List.of("2024/05|2|6|570", "2025/01|1|1|100"), rows(left));
    span("年別");
    assertEquals(List.of("2024|2|6|570", "2025|1|1|100"), rows(left));
    // The window follows the goods selection.
    goodsStore.select(null, orange);
    assertEquals(List.of("2024|1|4|400"), rows(left));
    assertEquals("客数計：1　数量計：4　金額計：400", total.getText());
  }

  @Test
  void aSlotListsTheBuyingLinesDeliveredInItsPeriodAndShowOpensTheGroup() {
    // The supplier's name comes from a linked customer, and the buying dialog shows it.
    Supplier supplier = rec(Supplier.class, s -> s.sup_customer_id = rec(Customer.class, c -> c.cst_name = "青果問屋").f_id);
    Trace trace = rec(Trace.class, t -> {
      t.trc_date = new EDate(2024, 5, 2);
      t.trc_time = new ETime(10, 30, 0);
      t.trc_staff_id = staff.f_id;
      t.trc_terminal_id = term.f_id;
    });
    // Two buying groups share one trace but have delivery dates in consecutive months; each has 10
    // apples at 60 and 7 oranges at 80.
    for (EDate delivery: new EDate[] { new EDate(2024, 6, 1), new EDate(2024, 5, 31) }) {
      BuyingGroupRecord group = rec(BuyingGroupRecord.class, g -> {
        g.sbp_supplier_id = supplier.f_id;
        g.sbp_delivery_date = delivery;
        g.sbp_trace_id = trace.f_id;
      });
      for (GoodsRecord goods: new GoodsRecord[] { apple, orange }) rec(BuyingGoodsRecord.class, b -> {
        b.sbg_buying_group_id = group.f_id;
        b.sbg_goods_id = goods.f_id;
        b.sbg_quantity = new GsQuantity(goods == apple ? 10 : 7);
        b.sbg_unit_price = new GsPrice(goods == apple ? 60 : 80);
      });
    }
    select(left, 0);
    // By day, the first slot is the first sale day, and no group was delivered on it.
    assertTrue(rows(right).isEmpty());
    span("月別");
    select(left, 0);
    // By month, the first slot holds only the group delivered in it, with the trace's date, time,
    // staff and terminal; only the apple line shows, because apple is the selected goods, at 10 ×
    // 60 = 600.
    assertEquals(List.of("2024/05/02|10:30:00|山田|レジ1|2024/05/31|10|600"), rows(right));
    span("年別");
    select(left, 0);
    // By year, both groups fall in the slot, and the later delivery is listed second.
    assertEquals(2, right.getItemCount());
    assertEquals("2024/06/01", right.getItem(1).getText(4));

    // 表示 stays disabled until a row of the right grid is selected.
    assertFalse(SwtDriver.enabled(win, "表示"));
    select(right, 0);
    List<String> shown = new ArrayList<>();
    SwtDriver.when("仕入", dialog -> {
      shown.add(SwtDriver.find(dialog, Label.class, l -> true).getText());
      shown.addAll(rows(SwtDriver.find(dialog, Table.class, t -> true)));
      // The handler reads the dialog's first label and its table, then closes the dialog itself.
      dialog.close();
    });
    SwtDriver.press(win, "表示");
    // The group dialog lists both goods, not only apple: 10 × 60 = 600 and 7 × 80 = 560.
    assertEquals(List.of("仕入先：青果問屋　納品日：2024/05/31", "りんご|10|60|600", "みかん|7|80|560"), shown);
    // GTK may ask for the text of a row that is being removed (not in the table): the grid passes it on to no column.
    Event removed = new Event();
    removed.item = left.getItem(0);
    // Nothing is asserted; the event only has to be handled without an exception.
    right.notifyListeners(SWT.SetData, removed);
  }
}
