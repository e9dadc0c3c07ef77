/*
 * Lets a user edit the payments of a held sale. A grid lists the payment methods and amounts from
 * the PaymentList of the TradeModel. append chooses a method from a popup and then asks for an
 * amount; delete removes the selected row; after each change, reset refreshes the row count, the
 * delete button and the total shown. reset reads tradeModel, payments and the bound widgets, so
 * the trade model must be set before it runs. The static open edits the first sale held on this
 * terminal, then suspends and commits it.
 */
package com.cm55.gs.swt.receive;

import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Dialogs;
import com.cm55.ui.BorderItem;
import com.cm55.ui.LabelItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.Grid;
import com.cm55.ui.PanelItem;
import com.cm55.ui.TextLabel;
import com.cm55.ui.VerticalLayout;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.NumberColumn;
import com.cm55.ui.layout.ItemWrapper;
import com.cm55.gs.bl.trade.PaymentList;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.dialog.AmountInputDialog;
import com.cm55.gs.swt.select.PopupSelector;
import com.cm55.util.ArrayConverter;
import com.cm55.util.Bindable;
import com.cm55.util.KeepMethod;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * 入金画面。
 */
public class ReceiveEditor extends BaseEditor {

  private static final Logger logger = LoggerFactory.getLogger(ReceiveEditor.class);

  /** 支払方法とその金額を指定する表 */
  @Bindable
  public Grid recGrid;

  @Bindable
  public TextLabel statusLabel;

  @Bindable
  public Button appendButton;

  @Bindable
  public Button deleteButton;

  private TradeModel tradeModel;
  /**
   * This is the trade model's own list, so edits go straight into the trade.
   */
  private PaymentList payments;
  private PopupSelector<PaymentMethod> methodSelector;

  @Override
  protected HelpLocation getHelpLocation() {
    return new HelpLocation("window/sales/EstimateList.html#Receive");
  }

  public ReceiveEditor() {
    // The third ButtonItem argument matches the name of the handler method, append or delete.
    LayoutItem buttonsItem = new ItemWrapper(new VerticalLayout(new LayoutItem[] {
      new ButtonItem("appendButton", "追加", "append"),
      new ButtonItem("deleteButton", "削除", "delete")}));

    panelItem = new PanelItem(this,
      new BorderItem.Vertical(null,
        new BorderItem.Horizontal(null, new ComponentRef("recGrid", Grid.class), buttonsItem),
        new LabelItem("statusLabel", "")));
  }

  @Override
  protected void setup() {
    initGrid();
  }

  protected void initGrid() {

    // Both columns read payments by row index, so the grid's row count must match
    // payments.count(), which reset keeps in step.
    recGrid.setColumns(new Column[] {
      new Column("支払い方法", null) {
        @Override
        public String getText(int row) {
          return payments.get(row).getMethod().cpm_name;
        }
      },
      new NumberColumn("金額", "1234567890123") {
        @Override
        public String getText(int row) {
          return payments.get(row).crc_amount.toString();
        }
      }
    });
    recGrid.setHeaderVisible(true);
    // The handler is given by name and must match gridSelection, which is marked @KeepMethod.
    recGrid.addListener(RowSelectionEvent.class, this, "gridSelection");

    PaymentMethod.Store methodStore =
      session.getStore(PaymentMethod.class);
    // methods and labels are parallel arrays in the same order, as PopupSelector receives both.
    PaymentMethod[] methods = methodStore.getAll(false);
    // labels follows the order of methods, so index i in one array matches index i in the other.
    String[] labels = new ArrayConverter<PaymentMethod, String>(String.class) {
      @Override
      public String convert(PaymentMethod item) {
        return item.cpm_name;
      }
    }.convertAll(methods);

    // The selector is built once, from every method loaded at setup.
    methodSelector = new PopupSelector<>(getShell(), methods, labels);

    reset();
  }

  /**
   * 取引への対応を設定する。
   */
  protected void setTradeModel(TradeModel tradeModel) {
    this.tradeModel = tradeModel;
    this.payments = tradeModel.getPaymentList();
    reset();
  }

  protected void reset() {
    // The selection is cleared and delete is disabled, so a row index from before the change
    // cannot be deleted.
    recGrid.setRowCount(payments.count());
    recGrid.setSelection(-1, -1);
    deleteButton.setEnabled(false);

    // Shows the trade's sales price followed by the summary of the payments.
    statusLabel.setText("合計金額："
      + tradeModel.getTrade().ctd_sales_price.toString()
      + "　" + payments.getSummary());
  }

  /**
   * グリッドの選択を行った場合。
   */
  @KeepMethod
  protected void gridSelection(RowSelectionEvent se) {
    // 削除ボタンの状態を更新
    deleteButton.setEnabled(se.row >= 0);
  }

  /**
   * 金額追加
   */
  @KeepMethod
  public void append(SelectionEvent e) {
    // The popup opens below the append button, and the chosen method goes to addPayment.
    methodSelector.open(appendButton, SWT.BOTTOM, new PopupSelector.ItemCallback<PaymentMethod>() {
      @Override
      public void selected(PaymentMethod method) {
        addPayment(method);
      }
    });
  }

  protected void addPayment(PaymentMethod method) {

    Integer value = new AmountInputDialog(getShell(), "金額").open();
    // A cancelled dialog or an amount of zero or less adds nothing.
    if (value == null) return;
    if (value <= 0) return;

    // Before changing the amount of a method already in the list, the user is asked to confirm.
    if (payments.find(method) != null) {
      boolean yes = Dialogs.confirm(getShell(), method.cpm_name + "による入金額を変更しますか？");
      if (!yes) return;
    }

    payments.put(method, new GsMoney(value));

    reset();
  }

  @KeepMethod
  public void delete(SelectionEvent e) {
    int row = recGrid.getSelectedRow();
    // A negative row means nothing is selected.
    if (row < 0) return;

    boolean yes = Dialogs.confirm(getShell(), "この入金を削除しますか？");
    if (!yes) return;

    // The grid row is used as the list index, which holds because the columns read payments by the
    // same index.
    payments.remove(row);

    reset();
  }

  protected boolean validate() {
    // ReceiveOpener.validate calls this; when the status is invalid, its message is shown and
    // false is returned.
    PaymentList.PaymentStatus status = payments.getStatus() ; 
    if (!status.isValid()) {
      Dialogs.showError(getShell(), status.getMessage());
      return false;
    }

    return true;
  }

  /**
   * この端末で保留中の販売の入金を編集し、保留し直す。
   */
  public static void open(Control control, DbSession session) {
    // Held sales are those findInvalid returns for the current terminal's id.
    CustTrade[] held = session.<CustTrade.Store>getStore(CustTrade.class).findInvalid(Terminal.getCurrentId());
    if (held.length == 0) {
      Dialogs.showError(control.getShell(), "この端末で保留中の販売がありません");
      return;
    }
    // When several sales are held, only the first is edited.
    TradeModel model = new TradeModel(session, held[0].f_id);
    new ReceiveOpener(control).open(session, model);
    // The trade is suspended again and committed after open returns, whatever the user did in the
    // editor.
    model.suspend();
    session.commit(null);
  }

  /**
   * 編集を開く。
   */
  public static class ReceiveOpener extends BaseEditor.EditorOpener<ReceiveEditor> {
    public ReceiveOpener(Control parent) {
      super(parent, "販売時入金編集", new ReceiveEditor());
    }

    public void open(DbSession session, TradeModel tradeModel) {
      // The trade model is set before super.open, so the editor has its payments to work with.
      panel.setTradeModel(tradeModel);
      super.open(session);
    }

    @Override
    protected boolean validate() {
      return panel.validate();
    }
  }
}
