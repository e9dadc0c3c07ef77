/*
 * Records a customer payment as a suspended entry and returns it together with the follow-up the
 * user chose. open keeps session and input in fields, binds the form and blocks in the modal
 * window. Each action button calls write with its own ReceiveProcess. write checks the amounts and
 * the point balance, writes a trace and the entry, deducts points, commits once, sets output and
 * closes. Cancel leaves output null.
 */
package com.cm55.gs.swt.customer.receipt.entry;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;

import com.cm55.gs.bl.trade.RewardsModel;
import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.date.DatePanel;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.DateItem;
import com.cm55.ui.Dialogs;
import com.cm55.ui.GridLayout;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.TextItem;
import com.cm55.ui.ViewHolder;
import com.cm55.util.Bindable;
import com.cm55.window.Window;

/**
 * 入金の入力。入金を保留状態で書き込んでコミットし、続けて行う処理（簡易消込、詳細消込、保留）と共に返す。
 * ポイント入金は顧客の保持ポイントから引く。
 */
public class ReceiveDialog extends BaseWindow {

  @Bindable public DateTime remitDateField;
  @Bindable public Text amountField;
  @Bindable public Text feeField;
  @Bindable public Text discountField;
  @Bindable public Text remarksField;

  private DbSession session;
  private ReceiveInput input;
  /**
   * Set only by write; closing the window any other way leaves it null.
   */
  private ReceiveOutput output;

  public ReceiveDialog(Control parent) {
    super(parent, "入金", Window.Modality.PRIMARY_MODAL, false);
  }

  /** 入金を書き込めば、その結果。取り消されればnull */
  public ReceiveOutput open(DbSession session, ReceiveInput input) {
    this.session = session;
    this.input = input;
    // The buttons name simple, detailed, suspend and close by string, so renaming those methods
    // breaks the buttons.
    new PanelBinder().bind(content, this, new ViewHolder(new BorderItem.Vertical(null, new GridLayout(new LayoutItem[] {
      new SpacerItem(null, "顧客："), new SpacerItem(null, input.customer == null ? "指定無し" : input.customer.getName()),
      new SpacerItem(null, "入金方法："), new SpacerItem(null, input.method.cpm_name),
      new SpacerItem(null, "金融機関："), new SpacerItem(null, input.bank == null ? "" : input.bank.bnk_name),
      new SpacerItem(null, "支払日："), new DateItem("remitDateField", null),
      new SpacerItem(null, "実入金："), new TextItem("amountField", 10),
      new SpacerItem(null, "振込手数料："), new TextItem("feeField", 10),
      new SpacerItem(null, "値引："), new TextItem("discountField", 10),
      new SpacerItem(null, "備考："), new TextItem("remarksField", 30)
    }), new GroupLayout(
      new ButtonItem(null, "簡易消込", "simple"), new ButtonItem(null, "詳細消込", "detailed"),
      new ButtonItem(null, "保留", "suspend"), new ButtonItem(null, "キャンセル", "close")))));
    shell.pack();
    // open returns only after the window closes, so output already holds write's result or null.
    open();
    return output;
  }

  private void simple() {
    write(ReceiveProcess.SIMPLE);
  }

  private void detailed() {
    write(ReceiveProcess.DETAILED);
  }

  private void suspend() {
    write(ReceiveProcess.SUSPEND);
  }

  private void write(ReceiveProcess process) {
    GsMoney amount = money(amountField), fee = money(feeField), discount = money(discountField);
    // Empty fields count as zero, so only a non-numeric amount stops here, before anything is
    // written.
    if (amount == null || fee == null || discount == null) {
      Dialogs.warn(amountField, "金額を正しく入力してください");
      return;
    }
    RewardsModel points = input.method.is(PaymentMethod.Type.POINTS) ? new RewardsModel(input.customer) : null;
    // Example: 300 points held against an amount of 500 is refused before any record is created.
    if (points != null && points.getPoints().compareTo(amount) < 0) {
      Dialogs.warn(amountField, "保持ポイントが足りません");
      return;
    }
    // The trace is written first so the entry can carry its id.
    Trace trace = session.<Trace.TraceStore>getStore(Trace.class).create();
    if (Terminal.getCurrent() != null) trace.trc_terminal_id = Terminal.getCurrentId();
    trace.write(null);
    PaymentEntry rec = session.<PaymentEntry.Store>getStore(PaymentEntry.class).create();
    rec.crc_trace_id = trace.f_id;
    rec.crc_method_id = input.method.f_id;
    rec.crc_bank_id = input.bank == null ? null : input.bank.f_id;
    rec.crc_customer_id = input.customer == null ? null : input.customer.f_id;
    rec.crc_on_sales = false;
    rec.crc_receivable = true;
    // The entry is stored as suspended whatever process was chosen; the process only goes back to
    // the caller.
    rec.crc_state = PaymentEntry.State.SUSPENDED;
    rec.crc_remit_date = DatePanel.toDate(remitDateField);
    rec.crc_amount = amount;
    rec.crc_transfer_fee = fee;
    rec.crc_discount = discount;
    rec.crc_remarks = remarksField.getText();
    rec.write(null);
    // Points are deducted after the entry is written, and one commit covers the trace, the entry
    // and the deduction.
    if (points != null) points.payPoints(amount);
    session.commit(null);
    output = new ReceiveOutput(rec, process);
    close();
  }

  /** 入力欄の金額。空は0、数でなければnull */
  private static GsMoney money(Text field) {
    // Example: " 1500 " gives 1500 and "" gives zero. "1,500" or a number beyond int range gives
    // null. Negative numbers pass.
    String text = field.getText().trim();
    if (text.isEmpty()) return GsMoney.ZERO;
    try {
      return new GsMoney(Integer.parseInt(text));
    } catch (NumberFormatException ex) {
      return null;
    }
  }
}
