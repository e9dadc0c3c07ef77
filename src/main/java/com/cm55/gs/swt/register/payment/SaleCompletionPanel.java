/*
 * Collects the remaining details when a sale is completed. These are a summary of price, payments
 * and balance, plus how any unpaid amount is to be recovered, the delivery date, time slot and
 * remarks, and whether a delivery note or an invoice is issued. The constructor reads the trade's
 * payment status to build the summary and lays out the form. setupControls enables or disables
 * each section by whether there is a customer, the sign of the balance and trade.isDeliverable(),
 * and loads recovery methods and time slots from the session. ok validates the input, writes
 * Recovery and Delivery records onto the CustTrade, may save the invoice type as the customer's
 * default in a separate session, sets the trade's invoice type and closes with true. cancel closes
 * with false.
 */
package com.cm55.gs.swt.register.payment;

import com.cm55.ui.ComponentRef;
import com.cm55.ui.BorderItem;
import com.cm55.ui.VerticalLayout;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.GridLayout;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.ObjectCombo;
import com.cm55.ui.RadioGroup;
import com.cm55.ui.ComboBox;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.RadioItem;
import com.cm55.ui.Dialogs;
import com.cm55.ui.CheckItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.PanelItem;
import com.cm55.gs.bl.trade.PaymentList;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.CustomerAttr;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.InvoiceType;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.RecoveryMethod;
import com.cm55.gs.db.delivery.TimeSlot;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.widget.TextEdit;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.editor.date.DatePicker;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.register.Fonts;
import com.cm55.window.Window;
import com.cm55.util.EDate;
import com.cm55.util.StringUtil;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 集金情報。
 * 預かり金を含む、各種類の支払いに関する全ての情報を得る。
 */
public class SaleCompletionPanel extends BaseEditor {

  private static final Logger log = LoggerFactory.getLogger(SaleCompletionPanel.class);

  /**
   * 基本情報。 ビューに相当するもの。
   */
  protected TradeModel trade;

  /**
   * 顧客。
   */
  protected Customer customer;

  /**
   * 清算情報。
   */
  protected GsMoney balance;

  /**
   * 回収情報
   */

  /***** 回収方法 *****/
  @Bindable
  public ObjectCombo<RecoveryMethod> recoveryMethodCombo;

  @Bindable
  public Button recoveryDateButton;

  /**
   * Stays null until a date is picked. recoverySelection resets it to null when the chosen method
   * needs no date.
   */
  protected EDate recoveryDate;

  @Bindable
  public Label recoveryDateLabel;

  @Bindable
  public TextEdit payRemarksEdit;

  /**
   * Stays null unless a date is picked, and is then passed as is to the Delivery record.
   */
  protected EDate deliveryDate;

  @Bindable
  public Button deliveryDateButton;

  @Bindable
  public Label deliveryDateLabel;

  @Bindable
  public ComboBox timeSlotCombo;

  @Bindable
  public TextEdit deliveryRemarksEdit;

  @Bindable
  public RadioGroup invoiceRadios;

  @Bindable
  public Button defaultInvoiceCheck;

  /**
   * Set only for deliverable trades. Its order matches the combo items, so a combo index indexes
   * this array directly.
   */
  protected TimeSlot[] timeSlots;

  public SaleCompletionPanel(TradeModel trade) {
    this.trade = trade;
    customer = trade.getTrade().getCustomer();

    PaymentList paymentList = trade.getPaymentList();
    PaymentList.PaymentStatus status = paymentList.getStatus();

    // クレジットの要求
    if (status.getBalance().isNegative()) {
      // A negative balance means an unpaid amount, which needs a customer to charge. The assert is
      // checked only when assertions are enabled.
      assert customer != null;
    }

    // 精算詳細リスト
    ArrayList<LayoutItem> items = new ArrayList<LayoutItem>();
    items.add(new SpacerItem(null, "合計金額："));
    items.add(new SpacerItem(null, trade.getTrade().ctd_sales_price.toString()));

    for (PaymentEntry pay : paymentList.getPayments()) {
      items.add(new SpacerItem(null, pay.getMethod().cpm_name + "："));
      items.add(new SpacerItem(null, pay.getAmount().toString()));
    }

    // The sign decides the section states: negative means an unpaid amount, positive means change
    // is due.
    balance = status.getBalance();

    // 精算の必要がある場合
    if (balance.isNonZero()) {
      if (balance.isNegative())
        items.add(new SpacerItem(null, "未収金額：")); // 未収金発生
      else if (balance.isPositive())
        items.add(new SpacerItem(null, "お釣り：")); // お釣り発生
      items.add(new SpacerItem(null, balance.abs().toString()));
    }

    // The staff row appears only for a customer with sales attributes. A trade without a person
    // shows "(未指定)".
    if (customer != null) {
      // 顧客に販売属性があり。
      if (customer.getSalesAttr() != null) {
        items.add(new SpacerItem(null, "担当者："));
        Person tantoBr = trade.getTrade().getPerson();
        if (log.isTraceEnabled())
          log.trace("担当者 " + tantoBr);
        if (tantoBr == null) {
          items.add(new SpacerItem(null, "(未指定)"));
        } else {
          items.add(new SpacerItem(null, tantoBr.psn_name));
        }
      }
    }

    // The heading is "現計" for a zero or positive balance and "掛売" when something is left unpaid.
    LayoutItem balanceItem =
        new LabeledItem(null, balance.isZeroOrPositive() ? "現計" : "掛売", new GridLayout(items.toArray(new LayoutItem[0])));

    // 未収金回収欄
    LayoutItem creditItem = null;
    {
      LayoutItem payBlock = null;
      {
        // The string names bind these cells to the fields of the same names, and
        // "recoveryDateClick" names the button's handler.
        payBlock = new GridLayout(new LayoutItem[] {new SpacerItem(null, "回収方法："),
            new ComponentRef("recoveryMethodCombo", ObjectCombo.class),
            new ButtonItem("recoveryDateButton", "入金予定日：", "recoveryDateClick"),
            new SpacerItem("recoveryDateLabel", "")});
      }
      creditItem = new LabeledItem(null, "支払", new BorderItem.Vertical(null,
          payBlock, new ComponentRef("payRemarksEdit", TextEdit.class)));
    }

    LayoutItem deliveryItem = null;
    {
      LayoutItem deliveryDateRow = new BorderItem.Horizontal(
          new ButtonItem("deliveryDateButton", "配送希望日：", "deliveryDateClick"),
          new SpacerItem("deliveryDateLabel", ""), null);
      LayoutItem timeSlotRow = new BorderItem.Horizontal(
          new SpacerItem(null, "希望時間帯："), new ComponentRef("timeSlotCombo", ComboBox.class), null);
      deliveryItem = new LabeledItem(null, "配送",
          new VerticalLayout(
              new LayoutItem[] {deliveryDateRow, timeSlotRow, new ComponentRef("deliveryRemarksEdit", TextEdit.class)}));
    }

    // Radio index 0 is the delivery note and index 1 is the invoice. ok and setupControls both
    // rely on this order.
    LayoutItem invoiceItem = new LabeledItem(null, "納品書・納品請求書",
        new BorderItem.Vertical(null, new RadioItem("invoiceRadios", new String[] {"納品書を発行", "納品請求書を発行"}, "invoiceRadioClick"),
            new CheckItem("defaultInvoiceCheck", "この設定を顧客のデフォルトにする", null)));
    LayoutItem buttonItems =
        new BorderItem.Horizontal(null, new SpacerItem(null, "　　　　　　　　"), new GroupLayout(new LayoutItem[] {
            new ButtonItem(null, "ＯＫ", "ok"), new ButtonItem(null, "キャンセル", "cancel")}));

    panelItem = new PanelItem(this, new BorderItem.Vertical(null,
        new VerticalLayout(new LayoutItem[] {balanceItem, creditItem, deliveryItem, invoiceItem}), buttonItems));

  }

  @Override
  protected void setup() {
    setupControls();
  }

  /**
   * コントロールの初期状態を設定する。
   */
  private final void setupControls() {
    if (log.isTraceEnabled())
      log.trace("setupControls");
    // Without a customer there is no stored invoice preference, so the invoice radios and the
    // default checkbox are disabled.
    if (customer == null) {
      invoiceRadios.setEnabled(false);
      defaultInvoiceCheck.setEnabled(false);
    } else {
      CustomerAttr custAttr = customer.getAttr(false);
      if (log.isTraceEnabled())
        log.trace("customer exists " + custAttr);
      if (custAttr != null) {
        InvoiceType type = custAttr.getInvoiceType();
        // Any type other than INVOICE or BILL leaves no radio selected, and ok then refuses until
        // one is chosen.
        switch (type) {
          case INVOICE:
            invoiceRadios.select(0);
            break;
          case BILL:
            invoiceRadios.select(1);
            break;
        }
      }
    }

    // 未収金発生の場合
    if (balance.isNegative()) {
      // 未収金回収方法を設定
      RecoveryMethod.Store recStore = session.getStore(RecoveryMethod.class);
      // Recovery methods are loaded only when something is unpaid. Otherwise the combo stays empty
      // and disabled.
      recoveryMethodCombo.setObjects(recStore.getAll());
    } else { // 残金発生の場合
      // 回収情報を消去
      recoveryDateButton.setEnabled(false);
      recoveryMethodCombo.setEnabled(false);
      payRemarksEdit.setEnabled(false);
    }

    // 配送可能な場合
    if (trade.isDeliverable()) {
      deliveryDateButton.setEnabled(true);

      // 時間帯リストを得て、設定
      TimeSlot.Store timeSlotStore = session.getStore(TimeSlot.class);
      timeSlots = timeSlotStore.getAll();
      ArrayList<String> names = new ArrayList<String>();
      for (TimeSlot timeSlot : timeSlots) {
        names.add(timeSlot.tsl_name);
      }
      // The names are added in the same order as timeSlots, which keeps combo indices aligned with
      // the array.
      timeSlotCombo.setItems(names.toArray(new String[0]));
      deliveryRemarksEdit.setEnabled(true);

      // The delivery date reads "要連絡" until the user picks a date.
      deliveryDateLabel.setText("要連絡");
    } else { // 配送不能の場合
      deliveryDateButton.setEnabled(false);
      timeSlotCombo.setEnabled(false);
      deliveryRemarksEdit.setEnabled(false);
    }

    // The listener is registered in both balance cases. A disabled combo is not expected to
    // produce selections.
    recoveryMethodCombo.addListener(ComboBox.Selected.class, this, "recoverySelection");

  }

  @EventHandler
  public void recoveryDateClick(SelectionEvent e) {
    // A null result means no date was picked, so the earlier date and label are kept.
    EDate date = DatePicker.pick(recoveryDateButton, DatePicker.Mode.DONTCARE);
    if (date == null)
      return;
    recoveryDate = date;
    recoveryDateLabel.setText(date.toString());
  }

  @EventHandler
  public void deliveryDateClick(SelectionEvent e) {
    EDate date = DatePicker.pick(deliveryDateButton, DatePicker.Mode.DONTCARE);
    if (date == null)
      return;
    deliveryDate = date;
    deliveryDateLabel.setText(date.toString());
  }

  @EventHandler
  public void invoiceRadioClick(SelectionEvent e) {
    CustomerAttr custAttr = customer.getAttr(false);
    // If the customer has no stored preference (no attributes, or type NONE), picking a radio
    // pre-checks "save as default".
    if (custAttr == null || custAttr.getInvoiceType() == InvoiceType.NONE) {
      defaultInvoiceCheck.setSelection(true);
    }

  }

  @EventHandler
  public void ok(SelectionEvent e) {

    // With no radio selected, OK is refused and the dialog stays open.
    InvoiceType invoiceType;
    // The radio index is mapped to an invoice type first, so no trade data is written when nothing
    // is selected.
    switch (invoiceRadios.getSelectionIndex()) {
      case 0:
        invoiceType = InvoiceType.INVOICE;
        break;
      case 1:
        invoiceType = InvoiceType.BILL;
        break;
      default:
        Dialogs.showError(getShell(), "納品書か納品請求書を選択してください");
        return;
    }

    // 残金がある場合、回収日を取得
    if (balance.isNegative()) {
      // 回収方法
      RecoveryMethod recoveryMethod = recoveryMethodCombo.getSelectedObject();
      if (recoveryMethod == null) {
        Dialogs.showError(getShell(), "回収方法を選択してください");
        return;
      }

      // A method flagged as requiring a date is rejected until a date is picked. Other methods
      // pass with a null date.
      if (recoveryMethod.rmd_date_required && recoveryDate == null) {
        Dialogs.showError(getShell(), "入金予定日を指定してください");
        return;
      }

      CustTrade custTrade = trade.getTrade();
      // Blank remarks are stored as null through emptyToNull.
      custTrade.setRecovery(custTrade.new Recovery(recoveryMethod, recoveryDate, StringUtil.emptyToNull(payRemarksEdit.getText())));
    }

    // 配送の場合
    if (trade.isDeliverable()) {
      // 時間帯
      int idx = timeSlotCombo.getSelectionIndex();
      TimeSlot timeSlot = null;
      // The index is -1 when no slot is chosen, and that stores a null slot id.
      if (idx >= 0)
        timeSlot = timeSlots[idx];
      CustTrade custTrade = trade.getTrade();
      if (log.isTraceEnabled()) {
        log.trace("custTrade " + custTrade);
        log.trace("deliveryDate " + deliveryDate);
        log.trace("timeSlot " + timeSlot);
        log.trace("deliveryRemarks " + deliveryRemarksEdit.getText());
      }
      custTrade.setDelivery(custTrade.new Delivery(deliveryDate,
          timeSlot == null ? null : timeSlot.f_id, StringUtil.emptyToNull(deliveryRemarksEdit.getText())));
    }

    // 請求書情報保存
    if (defaultInvoiceCheck.getSelection()) {
      // The first switch already returned on any other index, so only 0 or 1 can reach here.
      switch (invoiceRadios.getSelectionIndex()) {
        case 0:
          saveInvoiceType(InvoiceType.INVOICE);
          break;
        case 1:
          saveInvoiceType(InvoiceType.BILL);
          break;
        default:
          // do nothing
      }
    }

    // ＯＫ
    trade.setInvoiceType(invoiceType);
    close(true);
  }

  private void saveInvoiceType(InvoiceType invoiceType) {
    // The default is written through its own session and committed separately from the panel's
    // session.
    DbSession anotherSession = session.getDatabase().openSession();
    try {
      CustomerAttr.Store attrStore =
          anotherSession.getStore(CustomerAttr.class);

      // Looks up the customer's attribute record by the customer's id.
      CustomerAttr attr = attrStore.find(customer.f_id, true);
      attr.setInvoiceType(invoiceType);
      attr.write(null);
      anotherSession.commit(null);
    } catch (Exception e) {
      // Any failure is dropped without a message, so ok carries on and closes normally. finally
      // still closes the session.
      return;
    } finally {
      anotherSession.close();
    }

  }

  @EventHandler
  public void cancel(SelectionEvent e) {
    // Closes with false and leaves the trade's recovery, delivery and invoice type unchanged.
    close(false);
  }

  /**
   * A hook that does nothing here; SaleCompletionDialog overrides it.
   */
  @EventHandler
  protected void close(boolean result) {

  }

  @EventHandler
  public void recoverySelection() {
    RecoveryMethod method = recoveryMethodCombo.getSelectedObject();
    // A null selection leaves the date button as it is.
    if (method == null)
      return;
    // A method that needs no date also clears any picked date and its label, so ok does not store
    // a stale date.
    if (!method.rmd_date_required) {
      recoveryDateButton.setEnabled(false);
      recoveryDate = null;
      recoveryDateLabel.setText("");
    } else {
      recoveryDateButton.setEnabled(true);
    }
  }

  /**
   * ダイアログを表示し、終了ボタン押下でtrue,終了ボタン以外押下でfalseを返す。 また処理済みのモデルは変更されている。
   *
   * @param parentControl
   */
  public static boolean showDialog(Control parentControl, Font font, DbSession session,
      TradeModel trade) {
    SaleCompletionDialog d = new SaleCompletionDialog(parentControl, trade);
    return d.open(font, session);
  }

  public static class SaleCompletionDialog extends BaseWindow {

    public SaleCompletionPanel panel;
    protected boolean closeResult;

    public SaleCompletionDialog(Control parentControl, TradeModel trade) {
      super(parentControl, "販売完了", Window.Modality.PRIMARY_MODAL, true);
      // Marks the window as cancelable. Cancelling leaves closeResult at false.
      cancelable = true;
      // Resizable, unlike the other payment dialogs.
      setResizable(true);
      panel = new SaleCompletionPanel(trade) {
        @Override
        protected void close(boolean result) {
          // The result is stored before closing, so open can return it.
          closeResult = result;
          SaleCompletionDialog.this.close();
        }
      };
      new PanelBinder().bind(content, this, new ViewHolder(panel.panelItem));
      getShell().pack();
    }

    public boolean open(Font font, DbSession session) {
      panel.attach(session, getShell());
      Fonts.apply(getShell(), font);
      // Packs again because the applied font changes the preferred size.
      getShell().pack();
      open();
      return closeResult;
    }
  }

}
