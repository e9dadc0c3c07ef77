/*
 * Shows a filterable history of customer payment entries and runs the actions on them: new
 * payment, simple or detailed reconciliation, viewing, cancelling a reconciliation and deletion.
 * Each filter panel reports changes to a handler that copies the new value into the
 * ReceivingFilter and calls reset(). reset() pulls the matching ids from the filter, loads them
 * into the joined store behind the grid, clears the selection and re-enables buttons from the
 * selected row's state. Every action that changes data ends by firing a session change, calling
 * reset() and refreshing the customer info panel. setup() must run, through attach, before reset()
 * or any handler, because the filter and store are only created there.
 */
package com.cm55.gs.swt.customer.receipt;

import com.cm55.gs.bl.receipt.ReceivingFilter;
import com.cm55.gs.bl.receipt.ReconcileModel;
import com.cm55.gs.bl.trade.RewardsModel;
import com.cm55.gs.config.Config;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.Transaction;
import com.cm55.gs.orm.column.AbstractColumn;
import com.cm55.gs.orm.column.Column;
import com.cm55.gs.orm.column.GridModel;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.ConfirmDialogs;
import com.cm55.gs.swt.bank.BankPanel;
import com.cm55.gs.swt.choice.ChoicePanel;
import com.cm55.gs.swt.customer.CustomerSelectPanel;
import com.cm55.gs.swt.customer.receipt.detailed.DetailedReconcileDialog;
import com.cm55.gs.swt.customer.receipt.entry.ReceiveDialog;
import com.cm55.gs.swt.customer.receipt.entry.ReceiveInput;
import com.cm55.gs.swt.customer.receipt.entry.ReceiveOutput;
import com.cm55.gs.swt.customer.receipt.entry.ReceiveProcess;
import com.cm55.gs.swt.customer.receipt.picker.CustomerPickDialog;
import com.cm55.gs.swt.customer.receipt.simple.SimpleReconcileDialog;
import com.cm55.gs.swt.customer.view.ReceivingViewDialog;
import com.cm55.gs.swt.date.DatePanel;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.grid.GsGrid;
import com.cm55.gs.swt.server.TerminalPanel;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.CheckItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Dialogs;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.SplitLayout;
import com.cm55.ui.VerticalLayout;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.layout.ItemWrapper;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;
import com.cm55.window.Window;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * 入金履歴。
 */
public class ReceiveHistoryPanel extends BaseEditor {

  /**
   * Only trace-level messages are logged: the name of each action and the row count of each reset.
   */
  private static final Logger log = LoggerFactory.getLogger(ReceiveHistoryPanel.class);

  @Override protected HelpLocation getHelpLocation() {
    return new HelpLocation("window/delivery/ReceiveHistory.html");
  }

  public ReceiveHistoryPanel() {

    addChild(methodPanel = new PaymentMethodPanel("入金方法選択"));
    addChild(bankPanel = new BankPanel());
    addChild(terminalPanel = new TerminalPanel("端末選択"));
    addChild(datePanel = new DatePanel(false));

    // =============================== パネルコンポーネント
    customerPanel = new CustomerSelectPanel() {
      @Override protected Customer pickCustomer(Control parent) {
        return new CustomerPickDialog(parent).open(session);
      }
    };
    addChild(customerPanel);
    addChild(customerInfoPanel = new CustomerInfoPanel());

    LayoutItem custItem = new LabeledItem(null, "顧客選択", customerPanel.getLayoutItem());
    LayoutItem methodItem = methodPanel.getLayoutItem();
    LayoutItem bankItem = new LabeledItem(null, "金融機関選択", bankPanel.getLayoutItem());
    LayoutItem selectionItem = new VerticalLayout(custItem, methodItem, bankItem);

    // The 70 and 30 values set the relative widths of the customer info area and the selection
    // column.
    LayoutItem customerRowItem = new SplitLayout(new LayoutItem[] {
      new LabeledItem(null, "選択顧客情報（関連グループ・世帯）", customerInfoPanel.getLayoutItem()),
      selectionItem
    },
    70, 30);

    // Stays null unless Config.develMode is set, so the showRecord button exists only in
    // development mode.
    LayoutItem develButton = null;
    if (Config.develMode) develButton = new ButtonItem(null, "#詳細", "showRecord");

    // Buttons with an id are switched on and off by gridSelection(). The unnamed "check suspended"
    // button is always available because it ignores the grid.
    LayoutItem buttonsItem = new VerticalLayout(new LayoutItem[] {
      new ButtonItem("receiveButton", " 入　金 ", "receive"),
      new ButtonItem("simpleButton", "簡易消込", "simple"),
      new ButtonItem("detailedButton", "詳細消込", "detailed"),
      new ButtonItem("showButton", "内容表示", "show"),
      new ButtonItem("suspendButton", "消込解除", "suspend"),
      new ButtonItem("deleteButton", " 削　除 ", "delete"),
      new SpacerItem(null, ""),
      new ButtonItem(null, "保留調査", "checkSuspended"),
      new SpacerItem(null, ""),
      develButton,
    });

    // The checkbox calls optionChecked, which switches whether entries made at the point of sale
    // are listed.
    LayoutItem terminalDateRowItem = new BorderItem.Horizontal(null,
      new GroupLayout(
        new LayoutItem[] {
          terminalPanel.getLayoutItem(),
          new LabeledItem(null, "日付選択", datePanel.getLayoutItem()),
          null
        }),
      new LabeledItem(null, "オプション", new GroupLayout(
        new CheckItem("includesOnSalesButton", "販売時も含む", "optionChecked"))));

    // Filters sit at the top, the grid with the action buttons to its right in the middle, and
    // help and close along the bottom.
    panelItem = new PanelItem(this,
      new BorderItem.Vertical(
        new VerticalLayout(customerRowItem, terminalDateRowItem),
        new BorderItem.Horizontal(null, new ComponentRef("historyGrid", GsGrid.class), new ItemWrapper(buttonsItem)),
        new BorderItem.Horizontal(
          new ButtonItem(null, "ヘルプ", "help"), null,
          new ButtonItem(null, " 閉じる ", "close"))
        ));
  }

  @EventHandler
  public void help(SelectionEvent e) {
    HelpLocation help = getHelpLocation();
    if (help!=null) help.show();
  }

  // =============================================
  //
  // コンポーネント群
  //
  // =============================================

  /*
   * 入金方法の選択パネル
   */
  private PaymentMethodPanel methodPanel;

  /*
   * 顧客選択パネル
   */
  private CustomerSelectPanel customerPanel;

  /*
   * 世帯情報など
   */
  private CustomerInfoPanel customerInfoPanel;
  /*
   * 金融機関
   */
  private BankPanel bankPanel;

  /*
   * 端末選択パネル
   */
  private TerminalPanel terminalPanel;

  /*
   * 日付選択パネル
   */
  private DatePanel datePanel;

  /*
   * ボタン群
   */
  @Bindable public Button includesOnSalesButton;
  @Bindable public GsGrid historyGrid;
  /**
   * Joins each payment entry with its trace, terminal, staff, customer, method and bank records.
   * Grid row numbers index its receivings list, which reset() replaces.
   */
  private PaymentEntry.JoinedSet receivingStore;
  @Bindable public Button receiveButton;
  @Bindable public Button simpleButton;
  @Bindable public Button detailedButton;
  @Bindable public Button showButton;
  @Bindable public Button suspendButton;
  @Bindable public Button deleteButton;

  // ===========================
  //
  // 抽出条件
  //
  // ===========================
  private ReceivingFilter receivingModel;

  /**
   * Creates the filter and the store from the session, builds the grid columns and wires the
   * listeners. Nothing queries here: the list stays empty until reset() runs.
   */
  @Override
  protected void setup() {
    receivingModel = new ReceivingFilter(session);
    // Seeds the filter with the date panel's starting date, so the first reset() lists that date
    // without any user action.
    receivingModel.setDate(datePanel.getDate());
    receivingStore = new PaymentEntry.JoinedSet(session);

    // Gridコンポーネントの形成
    GridModel gridModel = new GridModel(
      receivingStore, new Column[] {

        new AbstractColumn("販売時", receivingStore.receivings, Column.CENTER) {
          @Override
          public String getText(int row) {
            PaymentEntry rec = (PaymentEntry)getRecord(row);
            return rec.crc_on_sales ? "○" : "";
          }
        },
        new AbstractColumn("売掛入", receivingStore.receivings, Column.CENTER) {
          @Override
          public String getText(int row) {
            PaymentEntry rec = (PaymentEntry)getRecord(row);
            return rec.crc_receivable ? "○" : "";
          }
        },
        new AbstractColumn.DateColumn("日付", receivingStore.traces, "trc_date"),
        new AbstractColumn.TimeColumn("時刻", receivingStore.traces, "trc_time"),
        new AbstractColumn.TextColumn("端末", receivingStore.terminals, "trm_name"),
        new AbstractColumn.TextColumn("スタッフ", receivingStore.staffs, "stf_name"),
        receivingStore.customers.new NameColumn("顧客"),
        new AbstractColumn.DateColumn("支払日", receivingStore.receivings, "crc_remit_date"),
        new AbstractColumn.TextColumn("支払方法", receivingStore.methods, "cpm_name"),
        new AbstractColumn.TextColumn("金融機関", receivingStore.banks, "bnk_name"),
        new AbstractColumn.MoneyColumn("実入金", receivingStore.receivings, "crc_amount"),
        new AbstractColumn("自社負担", receivingStore.receivings, Column.RIGHT) {

          @Override
          public String getText(int row) {
            PaymentEntry rec = (PaymentEntry)getRecord(row);
            // The store's own burden is the transfer fee plus the discount. For example, a fee of
            // 440 and a discount of 60 display as 500.
            GsMoney money = rec.crc_transfer_fee.add(rec.crc_discount);
            return money.format();
          }
        },
        new AbstractColumn.EnumColumn("状態", receivingStore.receivings, "crc_state", PaymentEntry.State.class),
        new AbstractColumn.TextColumn("備考", receivingStore.receivings, "crc_remarks"),
        new AbstractColumn("締", receivingStore.receivings, Column.CENTER) {
          @Override
          public String getText(int row) {
            PaymentEntry rec = (PaymentEntry)getRecord(row);
            // A nonzero close count marks the entry as closed. suspend() refuses such entries for
            // the same reason.
            return rec.crc_close_count != 0 ? "○" : "";
          }
        }
      });

    // Holds one entry per column in the same order as the columns above. The null is the 14th
    // entry and belongs to the remarks column, so adding or moving a column means editing this
    // array in step.
    String masks[] = new String[] {
      "販売時*",
      "売掛入*",
      "1111/11/11/", // 日付
      "11:11:11:", // 時刻
      "端末端末端末", // 端末
      "＊＊＊＊＊＊", // スタッフ
      "＊＊＊＊＊＊＊＊＊＊", // 顧客
      "1111/11/11/", // 支払日
      "＊＊＊＊＊＊", // 支払方法
      "＊＊＊＊＊＊", // 金融機関
      "0123456789012",
      "0123456789",
      "＊＊＊＊＊",
      null,
      "締*"
    };

    historyGrid.setModel(gridModel, masks);

    // =========================================== 選択バインダー
    methodPanel.addListener(ChoicePanel.ChoiceEvent.class, this, "methodSelection");
    // Listeners are bound by method name, so each string must match an @EventHandler method below.
    bankPanel.addListener(BankPanel.BankEvent.class, this, "bankSelection");
    customerPanel.addListener(CustomerSelectPanel.CustomerEvent.class, this, "customerSelection");
    terminalPanel.addListener(ChoicePanel.ChoiceEvent.class, this, "terminalSelection");
    datePanel.addListener(DatePanel.DateEvent.class, this, "dateSelection");
    this.historyGrid.addListener(RowSelectionEvent.class, this, "gridSelection");

    // ================= Grid選択によって有効/無効になるボタン群
    simpleButton.setEnabled(false);
    detailedButton.setEnabled(false);
    showButton.setEnabled(false);
    suspendButton.setEnabled(false);
    deleteButton.setEnabled(false);

    // ============= 金融機関の選択
    bankPanel.setEnabled(false);

    // ============= その他
    includesOnSalesButton.setSelection(receivingModel.includesOnSales());

  }

  @EventHandler
  public void methodSelection(ChoicePanel.ChoiceEvent e) {
    // A null selection or a non-bank method disables the bank panel and clears its bank, so a
    // stale bank cannot remain in the filter. For a bank method the current bank is kept and
    // passed on.
    PaymentMethod method = (PaymentMethod)e.selected;
    // 金融機関プルダウンの有効無効を設定
    if (method!=null && method.is(PaymentMethod.Type.BANK)) bankPanel.setEnabled(true);
    else {
      bankPanel.setEnabled(false);
      bankPanel.setBank(null);
    }
    receivingModel.setMethod(method);
    receivingModel.setBank(bankPanel.getBank());
    reset();
  }

  @EventHandler
  public void bankSelection() {
    // Pushes the chosen bank into the filter and reloads the list.
    receivingModel.setBank(bankPanel.getBank());
    reset();
  }

  @EventHandler
  public void customerSelection() {
    // The info panel and the filter both get the same customer, which may be null when the
    // selection is cleared.
    Customer customer = customerPanel.getCustomer();
    customerInfoPanel.setCustomer(customer);
    receivingModel.setCustomer(customer);
    reset();
  }

  @EventHandler
  public void terminalSelection(ChoicePanel.ChoiceEvent e) {
    // Filters by the chosen terminal and reloads.
    receivingModel.setTerminal((Terminal)e.selected);
    reset();
  }

  @EventHandler
  public void dateSelection(DatePanel.DateEvent e) {
    receivingModel.setDate(e.date);
    reset();
  }

  @EventHandler
  public void optionChecked(SelectionEvent e) {
    // Reads the checkbox itself rather than the event, so the filter always matches what the box
    // shows.
    receivingModel.setIncludesOnSales(includesOnSalesButton.getSelection());
    reset();
  }

  /**
   * 保留入金があることを知らせる
   */
  @EventHandler
  public void checkSuspended(SelectionEvent e) {
    // Searches every entry in the table, not just the filtered ones. The state column is compared
    // with the enum ordinal, so reordering PaymentEntry.State constants would change which rows
    // match.
    PaymentEntry.Store recStore = session.getStore(PaymentEntry.class);
    PaymentEntry recs[] = recStore.select(null,
      "select f_id from gs_cust_receiving where crc_state=" + PaymentEntry.State.SUSPENDED.ordinal());
    if (recs.length == 0) {
      Dialogs.showMessage(getShell(), "保留中の入金はありません");
      return;
    }
    StringBuilder buf = new StringBuilder();
    buf.append("保留中の入金が以下の処理日時にあります\n\n");
    for (PaymentEntry rec:recs) {
      String customer = "顧客未設定";
      // Entries without a customer are listed with a "no customer set" label.
      if (rec.getCustomer() != null) customer = "顧客：" + rec.getCustomer().getName();
      buf.append("  " + rec.getTrace().trc_date + " " + rec.getTrace().trc_time + "　" + customer + "\n");
    }
    Dialogs.showMessage(getShell(), buf.toString());
  }

  /**
   * 条件が変更された時
   */
  public void reset() {
    // The filter recomputes its id list first, and the store then loads those ids for the grid.
    receivingModel.reset();
    Long ids[] = receivingModel.getIds();
    if (log.isTraceEnabled()) log.trace("reset " + ids.length);
    receivingStore.setIds(ids);
    // The old row index would point into the previous id list, so the selection is cleared before
    // the buttons are recalculated. gridSelection() then disables every row button.
    historyGrid.setSelection(-1, -1);

    gridSelection();

    historyGrid.redraw();

  }

  /*
   * gridの選択によりボタンを有効/無効にする
   */
  @EventHandler
  public void gridSelection() {
    // Maps the selected row's state to buttons. SUSPENDED enables simple, detailed, show and
    // delete. RECONCILED enables show and suspend. Any other state, or no selection, enables none.
    int row = historyGrid.getSelectedRow();
    if (row < 0) {
      simpleButton.setEnabled(false);
      detailedButton.setEnabled(false);
      showButton.setEnabled(false);
      suspendButton.setEnabled(false);
      deleteButton.setEnabled(false);
      return;
    }

    PaymentEntry receiving = receivingStore.receivings.recordAt(row);
    // 簡易消込・詳細消込
    simpleButton.setEnabled(receiving.getState() == PaymentEntry.State.SUSPENDED);
    detailedButton.setEnabled(receiving.getState() == PaymentEntry.State.SUSPENDED);
    // 表示
    showButton.setEnabled(receiving.getState() == PaymentEntry.State.RECONCILED
                            || receiving.getState() == PaymentEntry.State.SUSPENDED);
    // 消込解除
    suspendButton.setEnabled(receiving.getState() == PaymentEntry.State.RECONCILED);
    // 削除
    deleteButton.setEnabled(receiving.getState() == PaymentEntry.State.SUSPENDED);
  }

  // ===================================================
  //
  // 処理
  //
  // ===================================================

  /*
   * gridにおいて選択されているレコードを取得する。
   * 選択された行がない場合はnull
   */
  protected PaymentEntry getSelectedRecord() {
    // Returns null when no row is selected, and every action handler returns early in that case.
    int row = historyGrid.getSelectedRow();
    if (row < 0) return null;
    return receivingStore.receivings.recordAt(row);
  }

  @EventHandler
  public void receive(SelectionEvent event) {
    // Checks run in this order: a method must be chosen, POINTS needs a customer, and BANK needs a
    // bank. The first failing check warns and stops.
    if (log.isTraceEnabled()) log.trace("receive");

    Customer customer = customerPanel.getCustomer();
    PaymentMethod method = methodPanel.getMethod();
    SourceBank bank = bankPanel.getBank();

    // 入金方法を選択していない場合
    if (method==null) {
      Dialogs.warn(receiveButton, "入金方法を選択してください");
      return;
    }

    // ポイント入金を選択したが顧客指定されていない場合
    if (method.is(PaymentMethod.Type.POINTS) && customer == null) {
      Dialogs.warn(receiveButton, "ポイント入金には顧客指定が必要です");
      return;
    }
    // 金融機関入金の場合で銀行が選択されていない場合
    if (method.is(PaymentMethod.Type.BANK) && bank == null) {
      Dialogs.warn(receiveButton, method.cpm_name + "の場合は、金融機関を選択してください");
      return;
    }

    // 入金ダイアログ表示
    ReceiveOutput
      output = new ReceiveDialog(getShell()).open(session, new ReceiveInput(customer, method, bank));
    // A null output means the dialog was closed without saving.
    if (output == null) return;
    PaymentEntry rec = output.receiving;
    ReceiveProcess proc = output.process;

    // Refreshes right after saving, before any reconcile dialog, so the new entry appears even if
    // the reconciliation that follows is cancelled.
    session.fireChanged(null);
    reset();
    customerInfoPanel.reset();

    boolean reconciled = false;
    // The process chosen in the dialog decides the follow-up: simple or detailed reconciliation of
    // the entry just saved. Any other value leaves it as saved.
    switch (proc) {
    case SIMPLE:
      reconciled = new SimpleReconcileDialog(receiveButton).execute(session, rec);
      break;
    case DETAILED:
      reconciled = new DetailedReconcileDialog(receiveButton).execute(session, rec);
      break;
    default:
      break;
    }

    // Refreshes a second time only when a reconcile dialog reports success.
    if (reconciled) {
      session.fireChanged(null);
      reset();
      customerInfoPanel.reset();
    }

  }

  @EventHandler
  public void simple(SelectionEvent event) {
    if (log.isTraceEnabled()) log.trace("simple");

    // Works on the selected entry and refreshes only when the simple reconcile dialog returns
    // true.
    PaymentEntry rec = getSelectedRecord();
    if (rec==null) return;

    boolean reconciled = new SimpleReconcileDialog(simpleButton).execute(session, rec);
    if (reconciled) {
      session.fireChanged(null);
      reset();
      customerInfoPanel.reset();
    }
  }

  @EventHandler
  public void detailed(SelectionEvent e) {
    if (log.isTraceEnabled()) log.trace("detailed");
    // Same flow as simple(), using the detailed reconcile dialog.
    PaymentEntry rec = getSelectedRecord();
    if (rec==null) return;
    boolean reconciled = new DetailedReconcileDialog(receiveButton).execute(session, rec);
    if (reconciled) {
      session.fireChanged(null);
      reset();
      customerInfoPanel.reset();
    }
  }

  @EventHandler
  public void show(SelectionEvent e) {
    if (log.isTraceEnabled()) log.trace("show");

    // Display only: nothing is refreshed afterwards.
    PaymentEntry rec = getSelectedRecord();
    if (rec==null) return;
    new ReceivingViewDialog(showButton).display(session, rec);
  }


  /**
   * 消込取消。保留状態に設定する。
   */
  @EventHandler
  public void suspend(SelectionEvent e) {
    // Checks run in order: the closed entry check, confirmation for the model's targets,
    // canSuspend(), and a final yes/no prompt. Only then is the reconciliation undone.
    if (log.isTraceEnabled()) log.trace("suspend");

    PaymentEntry rec = getSelectedRecord();
    if (rec==null) return;

    if (rec.crc_close_count != 0) {
      Dialogs.warn(suspendButton, "この入金消込については月末請求書を発行済みです。\n消込解除できません。");
      return;
    }

    ReconcileModel reconcileModel = new ReconcileModel(rec);
    // Stops without a message when ConfirmDialogs.confirmAll returns false.
    if (!ConfirmDialogs.confirmAll(getShell(), session,  reconcileModel.getTargets())) return;

    // canSuspend() is false when returns or similar operations followed the reconciliation.
    if (!reconcileModel.canSuspend()) {
      Dialogs.warn(suspendButton, "消込後に返品等の操作が行われているので、\n保留にすることはできません\n");
      return;
    }

    boolean yes = Dialogs.confirm(suspendButton.getShell(), "この消込をキャンセルして保留状態にしますか？");
    if (!yes) return;

    reconcileModel.suspend();

    session.fireChanged(null);
    reset();
    customerInfoPanel.reset();
  }

  /**
   * 削除処理。
   * 保留中の入金を論理削除に変更する。
   */
  @EventHandler
  public void delete(SelectionEvent e) {
    if (log.isTraceEnabled()) log.trace("delete");
    // Repeats the SUSPENDED check even though the button is only enabled for that state. Nothing
    // is removed: the entry is marked DELETED and written back.
    PaymentEntry receiving = getSelectedRecord();
    if (receiving == null) return;

    if (receiving.getState() != PaymentEntry.State.SUSPENDED) {
      Dialogs.warn(deleteButton, "保留中のものしか削除できません");
      return;
    }

    if (!ConfirmDialogs.confirmRecord(getShell(), receiving)) return;
    boolean yes = Dialogs.confirm(deleteButton.getShell(), "この入金を削除して良いのですか？");
    if (!yes) return;

    Transaction savept;
    savept = session.beginTransaction();
    // All point adjustments and the state change happen inside one transaction, so they are
    // committed together. The finally block rolls back if a step throws before commit.
    try {
      Customer customer = receiving.getCustomer();
      RewardsModel rewardsModel = null;
      if (customer!=null) rewardsModel = new RewardsModel(customer);

      // ポイント入金の場合のポイントの還元
      if (receiving.getMethod().is(PaymentMethod.Type.POINTS) && customer!=null) rewardsModel.restorePoints(receiving.crc_amount);

      // 使用したポイントがある場合はその取消
      if (receiving.crc_point_amount.isNonZero() && rewardsModel!=null && rewardsModel.canCancel(receiving.crc_point_amount)) {
        rewardsModel.cancelUse(receiving.crc_point_amount);
      }
      // ポイントをクリア
      receiving.crc_suspended_point = GsMoney.ZERO;
      receiving.crc_point_amount = GsMoney.ZERO;
      // 論理削除
      receiving.setState(PaymentEntry.State.DELETED);
      receiving.write(null);
      savept.commit();
    } finally {
      savept.rollback();
    }

    session.fireChanged(null);
    reset();
    customerInfoPanel.reset();
  }

  /**
   * 開発時のテスト用
   */
  @EventHandler
  public void showRecord(SelectionEvent e) {
    // Prints the selected entry's point amount to standard output.
    PaymentEntry receiving = getSelectedRecord();
    if (receiving == null) return;
    System.out.println("point_amount:" + receiving.crc_point_amount);

  }

  /**
   * 閉じる
   */
  public void close(SelectionEvent e) { /* NOP */}

  /**
   * Hosts the panel in a primary-modal window. Its close override shuts the window, where the
   * panel's own close does nothing.
   */
  public static class ReceiveHistoryWindow extends BaseWindow {
    protected ReceiveHistoryPanel panel = new ReceiveHistoryPanel() {
      @EventHandler
      @Override
      public void close(SelectionEvent e) {
        ReceiveHistoryWindow.this.close();
      }
    };

    public ReceiveHistoryWindow(Control parentControl) {
      super(parentControl, "入金履歴", Window.Modality.PRIMARY_MODAL, true);
      // Binds the panel's layout into the window content at construction, before any session
      // exists.
      new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
    }

    /**
     * reset must follow attach. It uses receivingModel and receivingStore, which setup
     * builds from session.
     */
    public void open(DbSession session) {
      panel.attach(session, getShell());
      panel.reset();
      // Packing after reset() sizes the shell to the grid once it has been filled.
      shell.pack();
      connect(session);
    }
  }

}
