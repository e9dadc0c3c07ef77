/*
 * Drives the register panel inside the main window. Simulated keys go to its entry field, and
 * results are read from its grid, labels, desk buttons and captured standard output. Before each
 * test, a new in-memory database is opened with the terminal set up and System.out redirected.
 * After each test, output is restored, every shell is disposed and the session is closed. Tests
 * write goods, customers and payment methods with the helpers, then register() commits and opens
 * レジ, running the body inside the register's event loop. Where the body does not fail first, it
 * closes the window itself.
 */
package com.cm55.gs.swt.register.payment;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.cm55.gs.Main;
import com.cm55.gs.bl.trade.SalesModelFactory;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.config.InstoreJan;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.PriceKind;
import com.cm55.gs.db.goods.PriceSlot;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.gs.swt.staff.StaffLogin;
import com.cm55.ui.KeyCode;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/** 主ウィンドウのレジで販売する（税率10%の日の売価は税別の売価+10%） */
class SalesRegisterPanelTest {

  final Display display = Display.getDefault();
  final PrintStream stdout = System.out;
  final ByteArrayOutputStream out = new ByteArrayOutputStream();
  DbSession session;
  SalesRegisterPanel panel;

  @BeforeEach
  void openDatabase() {
    // The nanoTime suffix gives each test a database of its own. DB_CLOSE_DELAY=-1 keeps the
    // database alive for the extra sessions that count() opens.
    session = new Database("jdbc:h2:mem:register" + System.nanoTime() + ";DB_CLOSE_DELAY=-1").openSession();
    Terminal.open(session);
    // Printer and other device lines go to out from the start, and the tests search them, as with
    // "リンゴ" or "[drawer] open".
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
  }

  @AfterEach
  void close() {
    System.setOut(stdout);
    for (Shell s: display.getShells()) s.dispose();
    session.close();
  }

  GoodsRecord goods(int code, String name, String jan, int price) {
    GoodsRecord g = session.<GoodsRecord.Store>getStore(GoodsRecord.class).create();
    g.gds_code = code;
    g.gds_name = name;
    g.gds_yomi = name;
    g.gds_jan = jan;
    g.write(null);
    // The stored price excludes tax, so a price of 100 shows as 110 in the grid.
    session.<PriceSlot.Store>getStore(PriceSlot.class).put(g.f_id, PriceKind.Selling, new GsPrice(price));
    return g;
  }

  /** 主ウィンドウのレジを開き、その中でbodyを行う。bodyはウィンドウを閉じる */
  void register(Consumer<Shell> body) {
    // Setup is committed first so the main window's register can see it, and count() from another
    // session works too.
    session.commit(null);
    Shell main = Main.createMainWindow(display, session);
    when("レジ", w -> {
      panel = (SalesRegisterPanel)w.getData();
      body.accept(w);
    });
    // press returns only after the body has closed the register window.
    press(main, "レジ");
  }

  void key(KeyCode key) {
    // The field text is left as it is, so a key that takes an argument sees whatever text type()
    // last put there.
    Event e = new Event();
    e.keyCode = key.code;
    e.stateMask = key.modifiers;
    panel.registerEdit.getControl().notifyListeners(SWT.KeyDown, e);
  }

  void type(String text, KeyCode key) {
    ((Text)panel.registerEdit.getControl()).setText(text);
    key(key);
  }

  String cell(int row, int column) {
    // The tests read column 1 as the name, 4 as the unit price, 5 as the quantity and 6 as the
    // amount.
    return ((Table)panel.registerGrid.getControl()).getItem(row).getText(column);
  }

  /** 入力中の販売を捨ててレジを閉じる */
  void discardAndClose(Shell w) {
    // The reservation is made before close(), because with a sale open, closing asks whether to
    // quit, and はい discards the sale.
    when("レジスターの終了", d -> press(d, "はい"));
    w.close();
  }

  static String ean(String twelve) {
    int sum = 0;
    // EAN-13 weights alternate 1 and 3 from the first digit. For "200000000123" the weighted
    // digits are 2, 3, 2 and 9, so sum is 16 and the check digit is (10-6)%10 = 4.
    for (int i = 0; i < 12; i++) sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
    return twelve + (10 - sum % 10) % 10;
  }

  @Test
  void ringUpByCodes() {
    goods(1, "りんご", "4901234567894", 100);
    goods(2, "みかん", "4909999999990", 200);
    // Goods 2 and 3 share a JAN, so scanning it opens 商品選択.
    goods(3, "みかん大", "4909999999990", 300);
    goods(123, "量り売り", null, 400);
    // Prefixes 20 and 21 are enabled as in-store JAN codes. The expected rows show both codes
    // landing on goods 123: the 20 code at its 440 price, the 21 code at 1,250.
    InstoreJan jan = InstoreJan.load(session);
    jan.getPrefix1().setText("20");
    jan.getPrefix2().setText("21");
    jan.setEnabled(true);
    Prefs.put(session, jan);
    register(w -> {
      type("4901234567894", KeyCode.ENTER);
      when("商品選択", d -> {
        List list = find(d, List.class, l -> true);
        // The second entry in the list is expected to be みかん大, given the expected row.
        list.setSelection(1);
        list.notifyListeners(SWT.Selection, new Event());
        press(d, "OK");
      });
      type("4909999999990", KeyCode.ENTER);
      type(ean("200000000123"), KeyCode.ENTER);
      type(ean("210012301250"), KeyCode.KEYPAD_ENTER);
      // The price dialog is reserved inside this one before はい opens it. The price check is
      // reserved before answer submits 300, so each reservation is in place before its shell
      // appears.
      when("バーコード未登録", d -> {
        when("税込価格入力", p -> {
          when("価格の確認", c -> press(c, "はい"));
          answer(p, "300");
        });
        press(d, "はい");
      });
      // This JAN is not registered, so it leads to the dialogs reserved above and to a （商品） line
      // at 300.
      type("4999999999999", KeyCode.ENTER);
      when("商品選択", s -> {
        find(s, Text.class, t -> true).setText("りんご");
        press(s, "検索");
        select(s, 0);
        press(s, "選択");
      });
      // F3 opens the 商品選択 search reserved above. Searching りんご and selecting the first row adds
      // another りんご.
      key(KeyCode.F3);
      String[][] expected = {
        {"りんご", "110"}, {"みかん大", "330"}, {"量り売り", "440"}, {"量り売り", "1,250"}, {"（商品）", "300"}, {"りんご", "110"}
      };
      for (int i = 0; i < expected.length; i++) {
        assertEquals(expected[i][0], cell(i, 1));
        assertEquals(expected[i][1], cell(i, 6));
      }
      // 110+330+440+1250+300+110 = 2540.
      assertTrue(panel.totalPriceLabel.getText().startsWith("合計：2540"));
      // the desk's button follows its lines
      assertNotNull(find(w, Button.class, b -> b.getText().equals("レジ1：6行 \\2,540")));
      assertTrue(out.toString().contains("リンゴ"));
      // leaving the tab commits the interim goods that the sale's lines name
      panel.leavingTab();
      // The interim goods is the one made for the unregistered barcode. Before leavingTab it has
      // not been committed, so count()'s separate session sees it only afterwards.
      assertEquals(1, count("select count(*) from gs_goods where gds_interim=true"));
      panel.enteringTab();
      w.close();
    });
  }

  @Test
  void quantityPriceDiscountsSubtotalDeleteAndReturn() {
    goods(1, "りんご", "4901234567894", 1000);
    goods(2, "みかん", "4909999999990", 500);
    register(w -> {
      type("4901234567894", KeyCode.ENTER);
      key(KeyCode.SHIFT_F6);
      // The quantity in row 0 becomes 2.
      assertEquals("2", cell(0, 5));
      when("商品情報", Shell::close);
      key(KeyCode.SHIFT_F3);
      // A fractional quantity is rejected. 3 is then accepted.
      type("2.5", KeyCode.KEYPAD_MULTIPLY);
      assertEquals("アイテム数量が不適当です", panel.warningLabel.getText());
      type("3", KeyCode.KEYPAD_MULTIPLY);
      // Unit price 1000 at quantity 3 gives 3,000. The price is taken as typed, with no tax added.
      type("1000", KeyCode.HOME);
      assertEquals("1000", cell(0, 4));
      assertEquals("3,000", cell(0, 6));
      // A 10% discount on 3,000 gives 2,700.
      type("10", KeyCode.F10);
      assertEquals("2,700", cell(0, 6));
      type("4909999999990", KeyCode.ENTER);
      // The みかん line's 550 less a discount of 50 gives 500.
      type("50", KeyCode.F11);
      assertEquals("500", cell(1, 6));
      key(KeyCode.F9);
      // The subtotal line in row 2 shows 2,700+500 = 3,200.
      assertEquals("3,200", cell(2, 2));
      when("割引率入力", d -> answer(d, "5"));
      key(KeyCode.SHIFT_F9);
      // 5% off the 3,200 subtotal is 3,040.
      assertEquals("3,040", cell(2, 6));
      when("値引額入力", d -> answer(d, "40"));
      key(KeyCode.SHIFT_F10);
      // 3,200-40 = 3,160, so the amount discount replaces the 5% rate instead of adding to it.
      assertEquals("3,160", cell(2, 6));
      type("4901234567894", KeyCode.ENTER);
      key(KeyCode.SHIFT_F11);
      assertEquals("1,000", cell(3, 6));
      key(KeyCode.UP);
      assertEquals(2, panel.registerGrid.getSelectedRow());
      key(KeyCode.DOWN);
      // UP then DOWN returns the selection to row 3, so DELETE removes the line just added.
      key(KeyCode.DELETE);
      assertEquals(3, ((Table)panel.registerGrid.getControl()).getItemCount());
      // The key before the scan makes the next line a return: quantity -1 and amount -1,100.
      key(KeyCode.KEYPAD_SUBTRACT);
      type("4901234567894", KeyCode.ENTER);
      assertEquals("-1", cell(3, 5));
      assertEquals("-1,100", cell(3, 6));
      // 3,160-1,100 = 2,060.
      assertTrue(panel.totalPriceLabel.getText().startsWith("合計：2060"));
      assertTrue(out.toString().contains("リンゴ x-1"));
      when("一括削除", d -> press(d, "はい"));
      key(KeyCode.F12);
      assertEquals(0, ((Table)panel.registerGrid.getControl()).getItemCount());
      w.close();
    });
  }

  Customer customer(int code, String name, int points) {
    Customer c = session.<Customer.Store>getStore(Customer.class).create();
    c.cst_code = code;
    c.cst_name = name;
    c.cst_points = new GsMoney(points);
    c.write(null);
    return c;
  }

  PaymentMethod method(String name) {
    PaymentMethod m = session.<PaymentMethod.Store>getStore(PaymentMethod.class).create();
    m.cpm_name = m.cpm_yomi = name;
    m.write(null);
    return m;
  }

  @Test
  void customerPointsAndOtherMethod() {
    goods(1, "りんご", "4901234567894", 1000);
    // 山田太郎 holds 500 points and 山田花子 holds none, which drives the warnings below.
    Customer taro = customer(12, "山田太郎", 500);
    customer(13, "山田花子", 0);
    method("クレジット");
    register(w -> {
      type("4901234567894", KeyCode.ENTER);
      type("99", KeyCode.F2);
      assertEquals("該当する顧客がありません：99", panel.warningLabel.getText());
      // F2 with empty text opens the 顧客選択 search, answered with 花子.
      when("顧客選択", d -> answer(d, "花子"));
      key(KeyCode.F2);
      assertTrue(panel.customerPanel.customerLabel.getText().contains("山田花子"));
      type("100", KeyCode.SHIFT_F2);
      assertEquals("顧客の保持ポイントがありません", panel.warningLabel.getText());
      type("12", KeyCode.F2);
      assertEquals(taro.f_id, panel.currentModel.getTrade().ctd_customer_id);
      when("顧客販売履歴：山田太郎", Shell::close);
      key(KeyCode.SHIFT_F1);
      type("-5", KeyCode.SHIFT_F2);
      assertEquals("ポイント数が正しくありません", panel.warningLabel.getText());
      type("800", KeyCode.SHIFT_F2);
      // 800 is more than the 500 held, so the points are cut down to 500.
      assertEquals("ポイント数を切り下げました", panel.warningLabel.getText());
      // The outer 支払方法 dialog picks the method, and the inner one of the same title, reserved only
      // once the outer is handled, takes the amount of 300.
      when("支払方法", d -> {
        when("支払方法", a -> answer(a, "300"));
        press(d, "OK");
      });
      key(KeyCode.SHIFT_F4);
      // 1100-500-300 = 300 left uncollected.
      assertEquals("合計：1100　ポイント：500　クレジット：300　未収金額：300円", panel.totalPriceLabel.getText());
      // the reservation is released when the customer changes, and when レジ closes
      assertEquals(1, count(RESERVED));
      type("13", KeyCode.F2);
      assertEquals(0, count(RESERVED));
      type("12", KeyCode.F2);
      type("100", KeyCode.SHIFT_F2);
      assertEquals(1, count(RESERVED));
      discardAndClose(w);
    });
    // The window is closed now, and the test expects the reservation made by the second use of
    // points to be gone.
    assertEquals(0, count(RESERVED));
  }

  static final String RESERVED = "select count(*) from gs_customer where cst_point_terminal_id is not null";

  int count(String sql) {
    // The other session sees only committed rows. Reading the value as Number lets both count(*)
    // and sum() results be read.
    try (DbSession other = session.getDatabase().openSession(); QueryResult r = other.query(sql)) {
      r.next();
      return ((Number)r.getObject(0)).intValue();
    }
  }

  /** 販売完了の確認にlabelsが表示されていれば「はい」を押す */
  void confirmSale(String... labels) {
    when("販売完了", d -> {
      // The label text doubles as the assertion message, so a failure names the missing label.
      for (String text: labels) assertNotNull(find(d, Label.class, l -> l.getText().equals(text)), text);
      press(d, "はい");
    });
  }

  @Test
  void cashSales() {
    goods(1, "りんご", "4901234567894", 1000);
    goods(2, "みかん", "4909999999990", 500);
    register(w -> {
      type("4901234567894", KeyCode.ENTER);
      // The first 現計 is cancelled, and the sale stays open.
      when("現計", d -> press(d, "キャンセル"));
      key(KeyCode.ENTER);
      type("4909999999990", KeyCode.ENTER);
      key(KeyCode.SHIFT_F6);
      assertEquals("2", cell(2, 5));
      key(KeyCode.DELETE);
      when("現計", d -> {
        // The second 現計 is reserved inside the first, because after 1000 is tendered against 1100
        // the test expects another prompt. Its empty answer gives change 0.
        when("現計", e -> {
          confirmSale("1100", "現金：", "お釣り：", "0");
          answer(e, "");
        });
        answer(d, "1000");
      });
      key(KeyCode.ENTER);
      assertEquals("お釣りはありません", panel.warningLabel.getText());
      // Only one valid trade of 1100 has been written so far.
      assertEquals(1, count("select count(*) from gs_cust_trade where ctd_valid=true and ctd_sales_price=1100"));
      assertTrue(out.toString().contains("[printer] 合計"), out.toString());
      type("4909999999990", KeyCode.ENTER);
      when("現計", d -> {
        // 1000 tendered against 550 gives 450 change.
        confirmSale("550", "現金：", "450");
        answer(d, "1000");
      });
      key(KeyCode.ENTER);
      assertEquals("お釣り：450 円", panel.warningLabel.getText());
      assertTrue(out.toString().contains("オツリ"));
      assertEquals(2, count("select count(*) from gs_cust_trade where ctd_valid=true"));
      // The two sales received 1100+550 = 1650 in total.
      assertEquals(1650, count("select sum(crc_amount) from gs_cust_receiving"));
      w.close();
    });
  }

  @Test
  void suspendAndResume() {
    goods(1, "りんご", "4901234567894", 1000);
    GoodsRecord mikan = goods(2, "みかん", "4909999999990", 500);
    // A held みかん trade is created and suspended before the register opens, so the register starts
    // by showing it.
    TradeModel held = new TradeModel(session, Terminal.getCurrent(), StaffLogin.getStaff(null, session));
    new SalesModelFactory(session, new EDate()).initialize(held, new ETime());
    held.addGoods(mikan, null, null, GsQuantity.ONE, null);
    held.suspend();
    register(w -> {
      assertEquals("みかん", cell(0, 1));
      key(KeyCode.F4);
      type("4901234567894", KeyCode.ENTER);
      key(KeyCode.F6);
      assertEquals("みかん", cell(0, 1));
      // Both the held trade and the りんご sale exist as rows whose ctd_valid is false.
      assertEquals(2, count("select count(*) from gs_cust_trade where ctd_valid=false"));
      // The desk button for the other sale, one line of 1,100, brings back the りんご sale.
      find(w, Button.class, b -> b.getText().equals("レジ1：1行 \\1,100")).notifyListeners(SWT.Selection, new Event());
      assertEquals("りんご", cell(0, 1));
      discardAndClose(w);
    });
  }

  @Test
  void receiptsDrawerAndJanCodes() {
    goods(1, "りんご", "4901234567894", 1000);
    register(w -> {
      type("4901234567894", KeyCode.ENTER);
      when("現計", d -> {
        confirmSale("1100");
        answer(d, "");
      });
      key(KeyCode.ENTER);
      assertTrue(out.toString().contains("[drawer] open"));
      // The reset makes the checks below see only the output of the following keys.
      out.reset();
      key(KeyCode.PAGE_DOWN);
      // A reprint is marked ＜再発行＞ and does not open the drawer.
      assertTrue(out.toString().contains("＜再発行＞") && out.toString().contains("りんご") && !out.toString().contains("[drawer]"));
      // Entering 0 as the receipt amount prints the sale total, 1,100.
      when("領収金額", d -> answer(d, "0"));
      key(KeyCode.PAGE_UP);
      assertTrue(out.toString().contains("領収書") && out.toString().contains("\\1,100-"));
      when("領収金額", d -> answer(d, "5000"));
      key(KeyCode.PAGE_UP);
      assertTrue(out.toString().contains("\\5,000-"));
      key(KeyCode.KEYPAD_ADD);
      assertTrue(out.toString().contains("[drawer] open"));
      // 拡張 shows the extension menu. It is hidden again before its first item is notified
      // directly.
      press(w, "拡張");
      when("JANコード印刷", d -> {
        // The JAN number is entered in the outer dialog, and an inner dialog of the same title is
        // cancelled. The test still expects the barcode line to be printed.
        when("JANコード印刷", e -> press(e, "キャンセル"));
        answer(d, "4901234567894");
      });
      panel.extensionMenu.menu.setVisible(false);
      panel.extensionMenu.menu.getItem(0).notifyListeners(SWT.Selection, new Event());
      assertTrue(out.toString().contains("barcode JAN 4901234567894"));
      w.close();
    });
  }

  @Test
  void closingAsksAndDiscardsTheSale() {
    goods(1, "りんご", "4901234567894", 1000);
    register(w -> {
      type("4901234567894", KeyCode.ENTER);
      key(KeyCode.F4);
      type("4901234567894", KeyCode.ENTER);
      // いいえ keeps the window open, which the next assertion checks.
      when("レジスターの終了", d -> press(d, "いいえ"));
      w.close();
      assertFalse(w.isDisposed());
      discardAndClose(w);
      assertTrue(w.isDisposed());
    });
    // Discarding on close leaves no trade rows, even for the sale set aside with F4.
    assertEquals(0, count("select count(*) from gs_cust_trade"));
  }
}
