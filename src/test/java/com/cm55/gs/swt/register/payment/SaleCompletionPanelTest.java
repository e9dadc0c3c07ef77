/*
 * Completes sales that need a customer through the register's 販売完了 screen: one is a cash delivery
 * sale and one is a credit sale with a deposit. Each test creates its records through one session
 * on its own in-memory H2 database and then calls sale(). sale() commits, captures standard
 * output, opens レジ from the main window, rings up the 1000 yen item and sets customer 5 before it
 * runs the test body. The body reserves each dialog with when() before the key that opens it.
 * Error dialog texts are collected into errors, and the finished trade is read back through a
 * second session.
 */
package com.cm55.gs.swt.register.payment;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.CustomerAttr;
import com.cm55.gs.db.customer.CustomerRank;
import com.cm55.gs.db.customer.InvoiceType;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.RecoveryMethod;
import com.cm55.gs.db.delivery.TimeSlot;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.PriceKind;
import com.cm55.gs.db.goods.PriceSlot;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.KeyCode;
import com.cm55.util.EDate;

/** レジで顧客の要る販売と掛売を、販売完了の画面で終える（商品は税込1100円） */
class SaleCompletionPanelTest {

  final Display display = Display.getDefault();
  final PrintStream stdout = System.out;
  /**
   * Collects everything printed once sale() redirects System.out, such as the "[drawer] open" line
   * that ReceiptPrinter.openDrawer writes.
   */
  final ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * The nanoTime suffix gives each test instance a database of its own. DB_CLOSE_DELAY=-1 keeps
   * that database alive between sessions, so committed() can open another session on it.
   */
  final Database db = new Database("jdbc:h2:mem:completion" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
  final DbSession session = db.openSession();
  /**
   * Texts in the order they appeared: error dialog labels from expectError and, in
   * creditSaleWithDeposit, warning label texts.
   */
  final List<String> errors = new ArrayList<>();
  SalesRegisterPanel panel;
  /**
   * Each test must create this before it calls sale(), because sale() sets its code and name and
   * writes it.
   */
  Customer customer;

  @AfterEach
  void close() {
    // stdout is restored before the shells are disposed, so output from later tests is no longer
    // captured.
    System.setOut(stdout);
    for (Shell s: display.getShells()) s.dispose();
    session.close();
  }

  <T extends DbRecord> T write(T rec) {
    // Returning the record lets a caller chain the call, as in write(rank).f_id.
    rec.write(null);
    return rec;
  }

  /** 商品1000円（税別）と顧客5番のあるデータベースのレジで、商品を顧客に売る販売を入力し、bodyを行う */
  void sale(Consumer<Shell> body) {
    Terminal.open(session);
    GoodsRecord g = session.<GoodsRecord.Store>getStore(GoodsRecord.class).create();
    g.gds_name = "鉢";
    g.gds_jan = "4901234567894";
    write(g);
    // The register shows this tax-excluded 1000 as 1100, the figure the assertions check.
    session.<PriceSlot.Store>getStore(PriceSlot.class).put(g.f_id, PriceKind.Selling, new GsPrice(1000));
    customer.cst_code = 5;
    customer.cst_name = "山田";
    write(customer);
    // The commit comes before the main window opens, so the register can see the goods and the
    // customer.
    session.commit(null);
    // The redirect starts after setup, so out holds only what the register prints. Autoflush is
    // on, so a check sees every line as soon as it is printed.
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    when("レジ", w -> {
      // The register shell carries its SalesRegisterPanel as its data, and type() drives that
      // panel.
      panel = (SalesRegisterPanel)w.getData();
      type("4901234567894", KeyCode.ENTER);
      // "5" with F2 picks the customer whose cst_code was set to 5 above.
      type("5", KeyCode.F2);
      body.accept(w);
      // Closing the register ends its loop, so the press below returns and sale() finishes.
      w.close();
    });
    press(Main.createMainWindow(display, session), "レジ");
  }

  void type(String text, KeyCode key) {
    ((Text)panel.registerEdit.getControl()).setText(text);
    // The register reads the text already put in the field when this KeyDown arrives, so the text
    // is set first.
    Event e = new Event();
    e.keyCode = key.code;
    e.stateMask = key.modifiers;
    panel.registerEdit.getControl().notifyListeners(SWT.KeyDown, e);
  }

  /** 次のエラーのダイアログの文をerrorsに加えて閉じる */
  void expectError() {
    when("エラー", d -> {
      // The message is taken from the first Label in the dialog that has text.
      errors.add(find(d, Label.class, l -> l.getText().length() > 0).getText());
      press(d, "OK");
    });
  }

  static void radio(Shell shell, String label) {
    Button b = find(shell, Button.class, x -> x.getText().equals(label));
    b.setSelection(true);
    // setSelection sends no event, so the Selection is raised by hand for the screen's listeners.
    b.notifyListeners(SWT.Selection, new Event());
  }

  /** which番目のコンボのindex番目を選ぶ */
  static void combo(Shell shell, int which, int index) {
    List<Combo> combos = new ArrayList<>();
    // add returns true, so the predicate is always false. find therefore never stops early and
    // visits every Combo in tree order, and combos ends up holding all of them in that order.
    find(shell, Combo.class, c -> !combos.add(c));
    combos.get(which).select(index);
    combos.get(which).notifyListeners(SWT.Selection, new Event());
  }

  static boolean shows(Shell shell, String... texts) {
    // Each text must match a whole Label exactly. The method returns false at the first text it
    // cannot find.
    for (String text: texts) if (find(shell, Label.class, l -> l.getText().equals(text)) == null) return false;
    return true;
  }

  /** 書き込まれた販売 */
  CustTrade committed(Long id) {
    // A separate session sees only what the register committed. try-with-resources closes that
    // session.
    try (DbSession another = db.openSession()) {
      return another.<CustTrade.Store>getStore(CustTrade.class).get(id);
    }
  }

  @Test
  void deliverySaleToCustomer() {
    customer = session.<Customer.Store>getStore(Customer.class).create();
    // am is created before pm, and combo(s, 1, 1) later picks the second entry of the second
    // combo, which the test expects to be pm.
    TimeSlot am = session.<TimeSlot.Store>getStore(TimeSlot.class).create(), pm = session.<TimeSlot.Store>getStore(TimeSlot.class).create();
    am.tsl_name = "午前";
    pm.tsl_name = "午後";
    write(am);
    write(pm);
    Long[] id = {null};
    sale(w -> {
      type("", KeyCode.KEYPAD_DIVIDE);
      // The id is captured while the sale is still open, so the trade can be read back after the
      // window closes.
      id[0] = panel.currentModel.getTrade().f_id;
      // Tendering 2000 against 1100 leaves the 900 change checked on the screen and later in
      // warningLabel.
      when("現計", d -> answer(d, "2000"));
      when("販売完了", s -> {
        assertTrue(shows(s, "合計金額：", "1100", "現金：", "お釣り：", "900"));
        expectError();
        // No invoice choice has been made yet, so this OK gives the one error expected at the end.
        press(s, "ＯＫ");
        radio(s, "納品請求書を発行");
        when("日付選択", d -> press(d, "OK"));
        // The date dialog reserved above is only accepted, and its default is expected to be
        // today's date, as asserted for ctd_delivery_date.
        press(s, "配送希望日：");
        combo(s, 1, 1);
        press(s, "ＯＫ");
      });
      // The ENTER opens the 現計 dialog reserved above, and that dialog leads to 販売完了.
      type("", KeyCode.ENTER);
      assertEquals("お釣り：900 円", panel.warningLabel.getText());
    });
    assertEquals(List.of("納品書か納品請求書を選択してください"), errors);
    CustTrade t = committed(id[0]);
    assertTrue(t.ctd_valid);
    assertEquals(InvoiceType.BILL, t.getInvoiceType());
    assertEquals(new EDate(), t.ctd_delivery_date);
    assertEquals(pm.f_id, t.ctd_delivery_slot_id);
    // The chosen invoice type is also expected on the customer's attribute record.
    assertEquals(InvoiceType.BILL, session.<CustomerAttr.Store>getStore(CustomerAttr.class).find(customer.f_id, false).getInvoiceType());
    assertTrue(out.toString().contains("[drawer] open"));
  }

  @Test
  void creditSaleWithDeposit() {
    customer = session.<Customer.Store>getStore(Customer.class).create();
    CustomerRank rank = session.<CustomerRank.Store>getStore(CustomerRank.class).create();
    rank.crn_name = "要注意";
    rank.crn_warning = true;
    // The rank has crn_warning set. Each END press in this test is answered with はい at a 売掛チェック
    // prompt.
    customer.cst_rank_id = write(rank).f_id;
    Person person = session.<Person.Store>getStore(Person.class).create();
    person.psn_name = "田中";
    customer.cst_in_charge_id = write(person).f_id;
    write(session.<CustomerAttr.Store>getStore(CustomerAttr.class).find(customer.f_id, true));
    RecoveryMethod transfer = session.<RecoveryMethod.Store>getStore(RecoveryMethod.class).create();
    transfer.rmd_name = "振込";
    // Because this method requires a date, choosing it without 入金予定日 gives the fourth expected
    // error.
    transfer.rmd_date_required = true;
    write(transfer);
    Long[] id = {null};
    sale(w -> {
      id[0] = panel.currentModel.getTrade().f_id;
      // 1100 is the whole total, so nothing would stay on credit, and the register is expected to
      // ask for 現計. -100 is rejected as negative. Neither attempt reaches 販売完了.
      for (String deposit: new String[] {"1100", "-100"}) {
        when("売掛チェック", d -> press(d, "はい"));
        when("掛売", d -> answer(d, deposit));
        type("", KeyCode.END);
        // Here errors receives the warning label, not a dialog text.
        errors.add(panel.warningLabel.getText());
      }
      // The two rejected attempts leave the sale line unlocked.
      assertFalse(panel.currentModel.getItem(1).isLocked());
      when("売掛チェック", d -> press(d, "はい"));
      // A deposit of 500 against 1100 leaves 600 uncollected, which is shown as 未収金額. It is stored
      // as one PaymentEntry of 500.
      when("掛売", d -> answer(d, "500"));
      when("販売完了", s -> {
        assertTrue(shows(s, "未収金額：", "600", "担当者：", "田中"));
        assertNotNull(find(s, Group.class, g -> g.getText().equals("掛売")));
        radio(s, "納品書を発行");
        expectError();
        // No recovery method has been chosen yet, so this gives 回収方法を選択してください.
        press(s, "ＯＫ");
        // The first combo's first entry is the one recovery method created above, 振込.
        combo(s, 0, 0);
        expectError();
        // The method needs a date and none has been set, so this gives 入金予定日を指定してください.
        press(s, "ＯＫ");
        when("日付選択", d -> press(d, "OK"));
        press(s, "入金予定日：");
        press(s, "ＯＫ");
      });
      // This END press runs the 売掛チェック, 掛売 and 販売完了 dialogs reserved above.
      type("", KeyCode.END);
    });
    assertEquals(List.of("売掛になりません。現計にしてください", "０以上の数を入力してください",
      "回収方法を選択してください", "入金予定日を指定してください"), errors);
    CustTrade t = committed(id[0]);
    assertTrue(t.ctd_valid);
    assertEquals(transfer.f_id, t.ctd_recovery_method_id);
    assertEquals(new EDate(), t.ctd_recovery_date);
    assertEquals(person.f_id, t.ctd_in_charge_id);
    PaymentEntry[] paid = session.<PaymentEntry.Store>getStore(PaymentEntry.class).findByTrade(id[0]);
    assertEquals(1, paid.length);
    assertEquals(500, paid[0].crc_amount.toValue());
  }
}
