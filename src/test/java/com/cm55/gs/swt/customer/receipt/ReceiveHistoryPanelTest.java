/*
 * Drives the main window's receipt history through SwtDriver, checking its filters, receiving with
 * simple and detailed reconciling, and unreconciling and deleting receipts. Fixture records are
 * written and committed one at a time through create, and receipt and credit build payment entries
 * and credit trades for the customers set up in the fields. history registers the window handler
 * before pressing the main window's button, and every action ends with the window's own close
 * button. choose, column and enter address controls by position in the depth-first order that all
 * returns, so adding or moving a combo, text field or grid column shifts the indexes the tests
 * use.
 */
package com.cm55.gs.swt.customer.receipt;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.bl.receipt.ReconcileModel;
import com.cm55.gs.db.Trace;
import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.util.EDate;

/** 主ウィンドウの入金履歴 */
class ReceiveHistoryPanelTest {

  final Display display = Display.getDefault();
  /**
   * The nanoTime suffix gives each test instance its own named database, since JUnit builds a new
   * instance for each test method; DB_CLOSE_DELAY=-1 keeps an in-memory H2 database alive until
   * the JVM ends, so a shared name would let instances see each other's rows.
   */
  final DbSession session = new Database("jdbc:h2:mem:receipt" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();
  final Terminal terminal = Terminal.open(session);
  final PaymentMethod.Store methods = session.getStore(PaymentMethod.class);
  /**
   * The three payment methods are looked up by type, so the store must already hold one of each.
   */
  final PaymentMethod cash = methods.getByType(PaymentMethod.Type.CASH), byBank = methods.getByType(PaymentMethod.Type.BANK),
    points = methods.getByType(PaymentMethod.Type.POINTS);
  final SourceBank bank = create(SourceBank.class, b -> b.bnk_name = "A銀行");
  /**
   * Yamada starts with 1000 points; the unreconcile test lowers this to 700 to match a 300-point
   * receipt it records directly.
   */
  final Customer yamada = create(Customer.class, c -> { c.cst_name = "山田"; c.cst_points = new GsMoney(1000); });
  final Customer sato = create(Customer.class, c -> c.cst_name = "佐藤");

  @AfterEach
  void close() {
    for (Shell s: display.getShells()) s.dispose();
    session.close();
  }

  <T extends DbRecord> T create(Class<T> cls, Consumer<T> init) {
    // Each record is written and committed at once, so windows opened later read it from the
    // database.
    T rec = session.<RecordStore<T>>getStore(cls).create();
    init.accept(rec);
    rec.write(null);
    session.commit(null);
    return rec;
  }

  /** 日付dayに端末termで、顧客customerから受けた入金 */
  PaymentEntry receipt(Customer customer, PaymentMethod method, int amount, EDate day, Terminal term, PaymentEntry.State state) {
    // A receipt hangs off its own trace, which carries the date and terminal the history filters
    // on; only bank receipts get a bank id, and crc_on_sales is true just for ON_SALES, so flag
    // and state agree.
    Trace trace = create(Trace.class, t -> { t.trc_date = day; t.trc_terminal_id = term.f_id; });
    return create(PaymentEntry.class, r -> {
      r.crc_trace_id = trace.f_id;
      r.crc_customer_id = customer.f_id;
      r.crc_method_id = method.f_id;
      r.crc_bank_id = method == byBank ? bank.f_id : null;
      r.crc_amount = new GsMoney(amount);
      r.crc_on_sales = state == PaymentEntry.State.ON_SALES;
      r.crc_state = state;
    });
  }

  /** 山田への掛売。paidは販売時の入金 */
  CustTrade credit(int days, int price, int paid) {
    // days is an offset from today, so -10 is ten days ago; the trade always belongs to Yamada and
    // the shared terminal.
    CustTrade trade = create(CustTrade.class, t -> {
      t.ctd_valid = true;
      t.ctd_date = new EDate().addDays(days);
      t.ctd_terminal_id = terminal.f_id;
      t.ctd_customer_id = yamada.f_id;
      t.ctd_sales_price = new GsMoney(price);
    });
    // The payment taken at sale is linked to the trade rather than to a trace, so with paid 1000
    // on a 3000 trade only 2000 stays receivable; paid 0 creates no entry.
    if (paid > 0) create(PaymentEntry.class, r -> {
      r.crc_trade_id = trade.f_id;
      r.crc_method_id = cash.f_id;
      r.crc_amount = new GsMoney(paid);
    });
    return trade;
  }

  /** 入金履歴を開いてactionを行い、閉じる */
  void history(Consumer<Shell> action) {
    // The handler is registered before the press that opens the window, and the window's own close
    // button ends it after the action.
    when("入金履歴", w -> {
      action.accept(w);
      press(w, " 閉じる ");
    });
    press(Main.createMainWindow(display, session), "入金履歴");
  }

  static <T extends Control> List<T> all(Composite in, Class<T> cls) {
    // Depth-first walk in child order that adds a match before its descendants; choose and enter
    // rely on this order to pick the n-th combo or text field.
    List<T> list = new ArrayList<>();
    for (Control c: in.getChildren()) {
      if (cls.isInstance(c)) list.add(cls.cast(c));
      if (c instanceof Composite) list.addAll(all((Composite)c, cls));
    }
    return list;
  }

  /** n番目のコンボ（入金方法、金融機関、端末）のindex番目を選ぶ */
  static void choose(Shell w, int n, int index) {
    Combo combo = all(w, Combo.class).get(n);
    combo.select(index);
    // Combo.select sends no event in SWT, so the Selection listeners that refilter the grid are
    // notified by hand.
    combo.notifyListeners(SWT.Selection, new Event());
  }

  /** グリッドのカラムcolumnの文字列 */
  static List<String> column(Shell w, int column) {
    // Takes the first table found, which is the history grid, and reads one column of each row in
    // display order.
    Table table = find(w, Table.class, t -> true);
    List<String> list = new ArrayList<>();
    for (int i = 0; i < table.getItemCount(); i++) list.add(table.getItem(i).getText(column));
    return list;
  }

  static void pickYamada(Shell w) {
    when("顧客選択", d -> {
      // Takes the first entry of the customer list and relies on Yamada being listed there.
      find(d, org.eclipse.swt.widgets.List.class, l -> true).select(0);
      press(d, "選択");
    });
    // Both the window and the customer dialog have a 選択 button: this press opens the dialog, and
    // the handler above presses the dialog's own button.
    press(w, "選択");
  }

  @Test
  void listFilteredByCustomerMethodBankTerminalDateAndOnSales() {
    // A second terminal lets the terminal filter separate today's two receipts; 2号機 is entry 2 of
    // the terminal combo.
    Terminal second = create(Terminal.class, t -> t.trm_name = "2号機");
    EDate today = new EDate();
    // Only the first two receipts show at first: the third is dated yesterday and the fourth was
    // taken at sales, so the default date and the unchecked 販売時も含む box hide both.
    receipt(yamada, cash, 1000, today, terminal, PaymentEntry.State.SUSPENDED);
    receipt(sato, byBank, 2000, today, second, PaymentEntry.State.SUSPENDED);
    receipt(yamada, cash, 3000, today.addDays(-1), terminal, PaymentEntry.State.SUSPENDED);
    receipt(yamada, cash, 4000, today, terminal, PaymentEntry.State.ON_SALES);
    history(w -> {
      // opened at the size its content needs: every grid column shows without scrolling
      Table grid = find(w, Table.class, t -> true);
      int width = 0;
      for (TableColumn c: grid.getColumns()) width += c.getWidth();
      assertTrue(width <= grid.getClientArea().width, width + " " + grid.getClientArea());
      // Column 10 holds the amount and column 6 the customer; the other indexes used are 9 for the
      // bank, 0 for the on-sales mark and 12 for the state.
      assertEquals(List.of("1,000", "2,000"), column(w, 10));
      assertEquals(List.of("山田", "佐藤"), column(w, 6));
      choose(w, 0, 1); // 現金
      assertEquals(List.of("1,000"), column(w, 10));
      assertFalse(all(w, Combo.class).get(1).isEnabled());
      choose(w, 0, 2); // 銀行振込
      choose(w, 1, 1);
      assertEquals(List.of("2,000"), column(w, 10));
      assertEquals(List.of("A銀行"), column(w, 9));
      // Setting the method back to entry 0 clears the method filter, so the terminal filter is
      // tried alone.
      choose(w, 0, 0);
      choose(w, 2, 2); // 2号機
      assertEquals(List.of("2,000"), column(w, 10));
      choose(w, 2, 0);
      pickYamada(w);
      assertEquals(List.of("1,000"), column(w, 10));
      // The box is checked first and then pressed, so the panel's listener runs with it already
      // selected.
      find(w, Button.class, b -> b.getText().equals("販売時も含む")).setSelection(true);
      press(w, "販売時も含む");
      assertEquals(List.of("1,000", "4,000"), column(w, 10));
      assertEquals(List.of("", "○"), column(w, 0));
      DateTime date = find(w, DateTime.class, d -> true);
      EDate yesterday = today.addDays(-1);
      // SWT DateTime months run from 0, hence the minus one; setDate sends no event, so Selection
      // is fired by hand, and only yesterday's 3000 remains.
      date.setDate(yesterday.getYear(), yesterday.getMonth() - 1, yesterday.getDay());
      date.notifyListeners(SWT.Selection, new Event());
      assertEquals(List.of("3,000"), column(w, 10));
    });
  }

  /** 入金ダイアログに金額等を書き、processのボタンを押す */
  static void enter(Shell d, String process, String... amounts) {
    List<Text> fields = all(d, Text.class);
    for (int i = 0; i < amounts.length; i++) fields.get(i).setText(amounts[i]);
    press(d, process);
  }

  @Test
  void receiveByCashAndBankWithSimpleAndDetailedReconcile() {
    // Yamada owes 2000 on the older trade (3000 less 1000 paid at sale) and 5000 on the newer one,
    // 7000 in all.
    credit(-10, 3000, 1000);
    CustTrade newer = credit(-5, 5000, 0);
    history(w -> {
      pickYamada(w);
      choose(w, 0, 1);
      // More than the receivable is refused; the receipt stays suspended.
      when("入金", d -> {
        // The handlers nest in the order the dialogs appear: the confirmation is answered yes, and
        // only then does the warning for 8000 against the 7000 receivable come up.
        when("確認", c -> {
          when("警告", e -> press(e, "OK"));
          press(c, "はい");
        });
        enter(d, "簡易消込", "8000");
      });
      press(w, " 入　金 ");
      assertEquals(List.of("保留"), column(w, 12));
      when("入金", d -> {
        when("確認", c -> press(c, "はい"));
        // 2500 clears the older trade's 2000 and puts 500 on the newer one, leaving 4500 on it
        // alone, as unpaidTrades checks.
        enter(d, "簡易消込", "2500");
      });
      press(w, " 入　金 ");
      assertEquals(List.of("保留", "消込済"), column(w, 12));
      assertEquals(List.of(newer.f_id), unpaidTrades(4500));

      // Bank transfer with the first bank narrows the grid to the new receipt only.
      choose(w, 0, 2);
      choose(w, 1, 1);
      when("入金", d -> {
        when("詳細消込", r -> {
          // In the detailed dialog the first unpaid row is toggled and then reconciled.
          select(r, 0);
          press(r, "選択切替");
          press(r, "消込");
        });
        // The three text fields, in the order all returns them, take 4000, 440 and 60; the grid
        // shows 4,000 in column 10 and 500, the sum of the last two, in column 11, and together
        // they clear the remaining 4500.
        enter(d, "詳細消込", "4000", "440", "60");
      });
      press(w, " 入　金 ");
      assertEquals(List.of("4,000"), column(w, 10));
      assertEquals(List.of("500"), column(w, 11));
      assertEquals(List.of("消込済"), column(w, 12));
    });
    // Once the window has closed, nothing is unpaid and the receivable is zero.
    assertEquals(List.of(), unpaidTrades(0));
  }

  /** 山田の未入金のある取引。未入金の合計がtotalであることを確かめる */
  List<Long> unpaidTrades(int total) {
    // The receivable total is asserted first; the returned trade ids follow getUnpaid's order.
    assertEquals(new GsMoney(total), ReconcileModel.getReceivable(session, yamada));
    List<Long> list = new ArrayList<>();
    for (ReconcileModel.Unpaid u: ReconcileModel.getUnpaid(session, yamada)) list.add(u.trade.f_id);
    return list;
  }

  @Test
  void showSuspendDeleteAndCheckSuspended() {
    // Two unpaid trades of 3000 and 1000; the 3000 cash receipt reconciles the first and gets a
    // close count of 1, and the 1000 bank receipt reconciles the second.
    credit(-10, 3000, 0);
    CustTrade second = credit(-5, 1000, 0);
    PaymentEntry counted = receipt(yamada, cash, 3000, new EDate(), terminal, PaymentEntry.State.SUSPENDED);
    assertTrue(new ReconcileModel(counted).reconcile(ReconcileModel.getUnpaid(session, yamada)));
    counted.crc_close_count = 1;
    counted.write(null);
    PaymentEntry open = receipt(yamada, byBank, 1000, new EDate(), terminal, PaymentEntry.State.SUSPENDED);
    assertTrue(new ReconcileModel(open).reconcile(ReconcileModel.getUnpaid(session, yamada)));
    // The 300-point receipt is recorded directly, so the customer's points are lowered by hand
    // from 1000 to 700 to match.
    receipt(yamada, points, 300, new EDate(), terminal, PaymentEntry.State.SUSPENDED);
    yamada.cst_points = new GsMoney(700);
    yamada.write(null);
    // Lowering the second trade to 900 after it was reconciled is what makes the first unreconcile
    // attempt on row 1 refused.
    second.ctd_sales_price = new GsMoney(900);
    second.write(null);
    // One commit covers all the writes above that were made without one.
    session.commit(null);
    history(w -> {
      pickYamada(w);
      // Row 0 is the cash receipt with a close count: its content dialog shows a reconcile label,
      // and unreconciling it only brings a warning.
      select(w, 0);
      when("入金内容", d -> {
        assertTrue(all(d, Label.class).stream().anyMatch(l -> l.getText().equals("消込：")));
        press(d, "閉じる");
      });
      press(w, "内容表示");
      when("警告", e -> press(e, "OK"));
      press(w, "消込解除");
      // A trade changed after reconciling (a return) refuses suspending too.
      select(w, 1);
      when("警告", e -> press(e, "OK"));
      press(w, "消込解除");
      // Restoring the price to 1000 lets the next attempt reach the confirmation, which turns row
      // 1 back to 保留.
      second.ctd_sales_price = new GsMoney(1000);
      second.write(null);
      session.commit(null);
      when("確認", c -> press(c, "はい"));
      press(w, "消込解除");
      assertEquals(List.of("消込済", "保留", "保留"), column(w, 12));

      select(w, 2);
      when("確認", c -> press(c, "はい"));
      press(w, " 削　除 ");
      assertEquals(List.of("消込済", "保留", "削除"), column(w, 12));
      when("情報", d -> {
        String text = find(d, Label.class, l -> l.getText().startsWith("保留中")).getText();
        // split(...).length - 1 counts occurrences of the customer text, provided the text does
        // not end with it; one means only the suspended row 1 is reported, not the deleted row.
        assertEquals(1, text.split("顧客：山田").length - 1);
        press(d, "OK");
      });
      press(w, "保留調査");
      // points paid in start from the row as the deletion left it, not from the customer picked before
      choose(w, 0, all(w, Combo.class).get(0).indexOf("ポイント"));
      // A 100-point receipt is left suspended through the dialog's 保留 button.
      when("入金", d -> enter(d, "保留", "100"));
      press(w, " 入　金 ");
    });
    // 900 is the 700 set above plus the 300 of the deleted points receipt, less the new 100.
    assertEquals(new GsMoney(900), session.<Customer>getById(yamada.f_id).cst_points);
    // Only the second trade's 1000 is receivable again; the first stays cleared by the cash
    // receipt, and the points receipt is only suspended.
    assertEquals(new GsMoney(1000), ReconcileModel.getReceivable(session, yamada));
  }
}
