/*
 * execute builds a ReconcileModel from the payment entry, loads the customer's unpaid trades, and
 * lays out a grid with one row per trade whose mark comes from the parallel chosen array. 選択切替
 * flips the flag of the selected row and updates the chosen total. 消込 passes the chosen rows to
 * model.reconcile and closes when it succeeds. execute blocks in open and returns reconciled,
 * which only a successful reconcile sets. The window is not resizable, so it stays at 500x400.
 */
package com.cm55.gs.swt.customer.receipt.detailed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.bl.receipt.ReconcileModel;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Dialogs;
import com.cm55.ui.Grid;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.LabelItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.TextLabel;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.MarkColumn;
import com.cm55.ui.column.NumberColumn;
import com.cm55.util.Bindable;
import com.cm55.window.Window;

/**
 * 詳細消込。顧客の売掛から消し込むものを選び（「選択切替」）、入金を古いものから消し込む。
 */
public class DetailedReconcileDialog extends BaseWindow {

  @Bindable public Grid tradeGrid;
  @Bindable public TextLabel chosenLabel;

  private ReconcileModel model;
  private List<ReconcileModel.Unpaid> unpaid;
  /**
   * Parallel to unpaid: chosen[i] marks unpaid.get(i). It is sized in execute, so every flag
   * starts false.
   */
  private boolean[] chosen;
  private boolean reconciled;

  public DetailedReconcileDialog(Control parent) {
    super(parent, "詳細消込", Window.Modality.PRIMARY_MODAL, false);
  }

  /** 消し込めばtrue */
  public boolean execute(DbSession session, PaymentEntry rec) {
    model = new ReconcileModel(rec);
    unpaid = ReconcileModel.getUnpaid(session, rec.getCustomer());
    chosen = new boolean[unpaid.size()];
    // Built in execute, not in the constructor, because the header text needs model.getTotal from
    // the payment entry. Each ButtonItem's last string names the method it runs.
    new PanelBinder().bind(content, this, new ViewHolder(new BorderItem.Vertical(
      new SpacerItem(null, "入金額：" + model.getTotal().format() + "円"),
      new ComponentRef("tradeGrid", Grid.class),
      new GroupLayout(new LabelItem("chosenLabel", ""), new ButtonItem(null, "選択切替", "toggle"),
        new ButtonItem(null, "消込", "reconcile"), new ButtonItem(null, "キャンセル", "close")))));
    tradeGrid.setRowSelect(true);
    tradeGrid.setColumns(new Column[] {
      new MarkColumn("選択", "選択") {
        @Override protected String getText(int row) {
          // Read each time the cell text is requested, which is why toggle calls redrawRow after
          // flipping a flag.
          return chosen[row] ? "○" : "";
        }
      },
      new Column("販売日", "1111/11/11/") {
        @Override protected String getText(int row) {
          return unpaid.get(row).trade.ctd_date.toString();
        }
      },
      new NumberColumn("合計金額", "0123456789") {
        @Override protected String getText(int row) {
          return unpaid.get(row).trade.ctd_sales_price.format();
        }
      },
      new NumberColumn("未入金", "0123456789") {
        @Override protected String getText(int row) {
          return unpaid.get(row).amount.format();
        }
      }
    });
    tradeGrid.setRowCount(unpaid.size());
    showChosen();
    // Set before open, so BaseWindow locks the minimum and maximum at 500x400.
    shell.setSize(500, 400);
    open();
    return reconciled;
  }

  private void toggle() {
    int row = tradeGrid.getSelectedRow();
    // Does nothing when no row is selected.
    if (row < 0) return;
    chosen[row] = !chosen[row];
    tradeGrid.redrawRow(row);
    showChosen();
  }

  private void showChosen() {
    GsMoney total = GsMoney.ZERO;
    // Sums the unpaid amount of the chosen rows; choosing rows with 3000 and 1500 gives 4500.
    for (ReconcileModel.Unpaid u: targets()) total = total.add(u.amount);
    chosenLabel.setText("選択した未入金：" + total.format() + "円");
  }

  private List<ReconcileModel.Unpaid> targets() {
    List<ReconcileModel.Unpaid> list = new ArrayList<>();
    for (int i = 0; i < chosen.length; i++) if (chosen[i]) list.add(unpaid.get(i));
    return list;
  }

  private void reconcile() {
    List<ReconcileModel.Unpaid> targets = targets();
    if (targets.isEmpty()) {
      Dialogs.warn(tradeGrid.getControl(), "消し込む売掛を選択してください");
      return;
    }
    // On false the dialog stays open with the choices kept, so the user can change them and try
    // again.
    if (!model.reconcile(targets)) {
      Dialogs.warn(tradeGrid.getControl(), "入金額が選択した売掛の合計を超えています");
      return;
    }
    // Set before close so that execute, which returns once open ends, reports true.
    reconciled = true;
    close();
  }
}
