package com.cm55.gs.swt.register.payment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.cm55.gs.bl.trade.SalesModelFactory;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.CustomerAttr;
import com.cm55.gs.db.customer.InvoiceType;
import com.cm55.gs.db.customer.RecoveryMethod;
import com.cm55.gs.db.delivery.TimeSlot;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.SwtDriver;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/** 販売完了：顧客の要る販売の請求書類、配送、掛売の回収 */
class SaleCompletionPanelTest {

  Database db = new Database("jdbc:h2:mem:completion" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
  DbSession session = db.openSession();
  List<String> errors = new ArrayList<>();

  <T extends DbRecord> T write(T rec) {
    rec.write(null);
    session.commit(null);
    return rec;
  }

  /** 配送の商品3000円を顧客に売る取引 */
  TradeModel deliverySale() {
    TradeModel m = new TradeModel(session, Terminal.open(session), write(session.<Staff.Store>getStore(Staff.class).create()));
    new SalesModelFactory(session, new EDate()).initialize(m, new ETime());
    m.addGoods(write(session.<GoodsRecord.Store>getStore(GoodsRecord.class).create()), new GsPrice(3000), null, GsQuantity.ONE, null);
    m.toggleMethod(0);
    Customer c = session.<Customer.Store>getStore(Customer.class).create();
    c.cst_name = "山田";
    m.setCustomer(write(c));
    return m;
  }

  void expectError() {
    SwtDriver.when("エラー", d -> {
      errors.add(SwtDriver.find(d, Label.class, l -> l.getText().length() > 0).getText());
      SwtDriver.press(d, "OK");
    });
  }

  static void radio(Shell shell, String label) {
    Button b = SwtDriver.find(shell, Button.class, x -> x.getText().equals(label));
    b.setSelection(true);
    b.notifyListeners(SWT.Selection, new Event());
  }

  static void combo(Shell shell, int index, int which) {
    List<Combo> combos = new ArrayList<>();
    SwtDriver.find(shell, Combo.class, c -> !combos.add(c));
    combos.get(which).select(index);
    combos.get(which).notifyListeners(SWT.Selection, new Event());
  }

  static boolean shows(Shell shell, String text) {
    return SwtDriver.find(shell, Label.class, l -> l.getText().equals(text)) != null;
  }

  @Test
  void deliverySaleWithInvoice() {
    TradeModel m = deliverySale();
    TimeSlot am = session.<TimeSlot.Store>getStore(TimeSlot.class).create(), pm = session.<TimeSlot.Store>getStore(TimeSlot.class).create();
    am.tsl_name = "午前";
    pm.tsl_name = "午後";
    write(am);
    write(pm);
    m.getPaymentList().setCash(new GsMoney(5000));
    Shell parent = new Shell(Display.getDefault());
    SwtDriver.when("販売完了", shell -> {
      assertTrue(shows(shell, "3000") && shows(shell, "お釣り：") && shows(shell, "2000"));
      expectError();
      SwtDriver.press(shell, "ＯＫ");
      radio(shell, "納品請求書を発行");
      SwtDriver.when("日付選択", d -> SwtDriver.press(d, "OK"));
      SwtDriver.press(shell, "配送希望日：");
      combo(shell, 1, 1);
      SwtDriver.press(shell, "ＯＫ");
    });
    assertTrue(SaleCompletionPanel.showDialog(parent, null, session, m));
    parent.dispose();
    assertEquals(List.of("納品書か納品請求書を選択してください"), errors);
    CustTrade t = m.getTrade();
    assertEquals(InvoiceType.BILL, t.getInvoiceType());
    assertEquals(new EDate(), t.ctd_delivery_date);
    assertEquals(pm.f_id, t.ctd_delivery_slot_id);
    assertEquals(InvoiceType.BILL, session.<CustomerAttr.Store>getStore(CustomerAttr.class).find(t.ctd_customer_id, false).getInvoiceType());
  }

  @Test
  void creditSaleRecordsRecovery() {
    TradeModel m = deliverySale();
    RecoveryMethod transfer = session.<RecoveryMethod.Store>getStore(RecoveryMethod.class).create();
    transfer.rmd_name = "振込";
    transfer.rmd_date_required = true;
    write(transfer);
    m.getPaymentList().setCash(new GsMoney(1000));
    Shell parent = new Shell(Display.getDefault());
    SwtDriver.when("販売完了", shell -> {
      assertTrue(shows(shell, "掛売") || shows(shell, "未収金額："));
      radio(shell, "納品書を発行");
      expectError();
      SwtDriver.press(shell, "ＯＫ");
      combo(shell, 0, 0);
      expectError();
      SwtDriver.press(shell, "ＯＫ");
      SwtDriver.when("日付選択", d -> SwtDriver.press(d, "OK"));
      SwtDriver.press(shell, "入金予定日：");
      SwtDriver.press(shell, "ＯＫ");
    });
    assertTrue(SaleCompletionPanel.showDialog(parent, null, session, m));
    parent.dispose();
    assertEquals(List.of("回収方法を選択してください", "入金予定日を指定してください"), errors);
    assertEquals(transfer.f_id, m.getTrade().ctd_recovery_method_id);
    assertEquals(new EDate(), m.getTrade().ctd_recovery_date);
  }
}
