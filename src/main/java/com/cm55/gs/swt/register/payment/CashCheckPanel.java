/*
 * Runs a modal cash-on-hand check: a cash count panel and a count panel for other payment methods
 * both feed one running total, and a print button sends the collected entries to a receipt slip.
 * The constructor creates the two child panels and declares the layout tree. setup wires both
 * panels' change events to showTotal, gives the other panel every payment method except points,
 * and draws the first total. Each redraw or print collects entries from both panels into a fresh
 * CountEntry.Entries. CashCheckDialog hosts the panel and redirects its close button to close the
 * window.
 */
package com.cm55.gs.swt.register.payment;

import com.cm55.ui.Dialogs;
import com.cm55.ui.BorderItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.layout.ItemWrapper;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.customer.slip.ReceiptSlip;
import com.cm55.gs.swt.register.Fonts;
import com.cm55.gs.swt.register.count.CashCountPanel;
import com.cm55.gs.swt.register.count.CountEntry;
import com.cm55.gs.swt.register.count.OtherCountPanel;
import com.cm55.window.Window;
import com.cm55.util.Bindable;
import com.cm55.util.EventHandler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>現金チェック（在高チェック）エディタ
 *
 *
 */
public class CashCheckPanel extends BaseEditor {

  /**
   * Used only for trace output, and each call is guarded by isTraceEnabled.
   */
  private static final Logger log = LoggerFactory.getLogger(CashCheckPanel.class);

  //////////////////////////////////////////////////////////////////////////////
  //
  // コントロール
  //
  //////////////////////////////////////////////////////////////////////////////

  private CashCountPanel cashPanel;
  private OtherCountPanel otherPanel;

  //////////////////////////////////////////////////////////////////////////////
  //
  // システム際のオブジェクト
  //
  //////////////////////////////////////////////////////////////////////////////

  @Bindable public Label totalLabel;

  /**
   * Target of the print button; print hands it the entries collected from both count panels.
   */
  private ReceiptSlip receiptSlip;

  //////////////////////////////////////////////////////////////////////////////
  //
  // 構築
  //
  //////////////////////////////////////////////////////////////////////////////

  public CashCheckPanel(ReceiptSlip receiptSlip) {
    // The children are created before the layout below, because the layout embeds their
    // getLayoutItem results.
    addChild(cashPanel = new CashCountPanel(true));
    addChild(otherPanel = new OtherCountPanel());
    this.receiptSlip = receiptSlip;

    // Counts and the total sit in the upper area and the buttons below. The name "totalLabel"
    // binds that spacer to the totalLabel field, and "print" and "close" match the handler methods
    // of the same names.
    panelItem = new PanelItem(this, new BorderItem.Vertical(null,

        new BorderItem.Vertical(new LabeledItem(null, "現金", cashPanel.getLayoutItem()),
          new LabeledItem(null, "その他", otherPanel.getLayoutItem()),
          new LabeledItem(null, "[合計]", new SpacerItem("totalLabel", ""))),

        new ItemWrapper(new GroupLayout(new LayoutItem[] {
          new ButtonItem(null, "印刷", "print"),
          new ButtonItem(null, "閉じる", "close")
        }))));

  }

  @Override
  protected void setup() {

    // 現金パネルのリスナ設定
    cashPanel.addListener(CashCountPanel.Changed.class, this, "showTotal");

    // カード種類リストの取得
    PaymentMethod.Store methodStore =
      session.getStore(PaymentMethod.class);
    // The result of Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the
    // removals below.
    List<PaymentMethod> methodList = new ArrayList<PaymentMethod>(Arrays.asList(methodStore.getAll(true)));
    // Removing from the back keeps the indices still to be visited stable. For example, with [A,
    // P, B] where P is a points method, i=2 keeps B, i=1 removes P, and i=0 keeps A.
    for (int i = methodList.size() - 1; i >= 0; i--)
      if (methodList.get(i).getType() == PaymentMethod.Type.POINTS)
        methodList.remove(i);

    // The methods are set before the listener is added, and the filtered list excludes points.
    otherPanel.setMethods(methodList.toArray(new PaymentMethod[0]));
    otherPanel.addListener(OtherCountPanel.Changed.class, this, "showTotal");

    // 値表示のアライン
    totalLabel.setAlignment(SWT.RIGHT);

    // Fills the label once so it shows a total before any count changes.
    showTotal();

  }

  //////////////////////////////////////////////////////////////////////////////
  //
  // イベント
  //
  //////////////////////////////////////////////////////////////////////////////

  @EventHandler
  public void showTotal() {
    if (log.isTraceEnabled())
      log.trace("showTotal");
    // A new list is built on every call, so totals are recomputed from the panels and never
    // accumulate across events.
    CountEntry.Entries list = new CountEntry.Entries();
    cashPanel.collect(list);
    otherPanel.collect(list);
    totalLabel.setText("合計在高：" + list.getTotal() + "　計算値：" + list.getCalculated() + "　過不足：" + list.getDifference());
    // laid out again, the window widened where the new text needs it
    Shell shell = totalLabel.getShell();
    // The width becomes the larger of the current and preferred widths, so the shell can widen for
    // longer text but never shrinks. The height stays as it is.
    shell.setSize(Math.max(shell.getSize().x, shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), shell.getSize().y);
    // Only the total label is laid out again.
    shell.layout(new Control[] { totalLabel });
  }

  @EventHandler
  public void print(SelectionEvent e) {

    // Printing is refused, and nothing is collected, while the other-methods panel reports a
    // formula error.
    if (otherPanel.hasError()) {
      Dialogs.showError(getShell(), "数式にエラーがあります");
      return;
    }

    CountEntry.Entries list = new CountEntry.Entries();
    cashPanel.collect(list);
    otherPanel.collect(list);

    // The list gets the cash entries first, then the other-method entries, in the same order that
    // showTotal uses.
    receiptSlip.print(list);

    if (log.isTraceEnabled()) {
      for (CountEntry u : list)
        log.trace(u.toString());
    }
  }

  /**
   * Empty here; CashCheckDialog overrides it to close the window.
   */
  @EventHandler
  public void close(SelectionEvent e) {

  }

  public static class CashCheckDialog extends BaseWindow {

    public CashCheckPanel panel;
    protected boolean closeResult;

    public CashCheckDialog(Control parentControl, ReceiptSlip receiptSlip) {

      // Opens as a primary-modal window.
      super(parentControl, "現金類在高確認", Window.Modality.PRIMARY_MODAL, true);
      // The anonymous subclass routes the close button to the enclosing dialog's close.
      panel = new CashCheckPanel(receiptSlip) {
        @Override
        @EventHandler
        public void close(SelectionEvent e) {
          CashCheckDialog.this.close();
        }
      };

      new PanelBinder().bind(content, this, new ViewHolder(panel.panelItem));

      getShell().pack();
    }

    public boolean open(Font font, DbSession session) {
      panel.attach(session, getShell());
      Fonts.apply(getShell(), font);
      // Packs again because the font just applied changes the preferred size.
      getShell().pack();
      open();
      // closeResult is read only after open() returns.
      return closeResult;
    }
  }

  /**
   * ダイアログを表示する
   *
   * @param parentControl
   * @return
   */
  public static boolean showDialog(Control parentControl, Font font,
    DbSession session, ReceiptSlip receiptSlip) {

    // A new dialog is built for each call.
    CashCheckDialog d = new CashCheckDialog(parentControl, receiptSlip);
    return d.open(font, session);

  }

}
