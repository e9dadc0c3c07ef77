/*
 * Asks for confirmation, then applies a payment entry to its customer's unpaid sales through
 * ReconcileModel. execute reports false when there is nothing to apply, the user declines, or
 * reconcile refuses.
 */
package com.cm55.gs.swt.customer.receipt.simple;

import java.util.List;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.bl.receipt.ReconcileModel;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.Dialogs;

/**
 * 簡易消込。確認の上、入金を顧客の売掛に古いものから消し込む。
 */
public class SimpleReconcileDialog {

  private final Control control;

  public SimpleReconcileDialog(Control control) {
    this.control = control;
  }

  /** 消し込めばtrue */
  public boolean execute(DbSession session, PaymentEntry rec) {
    ReconcileModel model = new ReconcileModel(rec);
    List<ReconcileModel.Unpaid> unpaid = ReconcileModel.getUnpaid(session, rec.getCustomer());
    if (unpaid.isEmpty()) {
      Dialogs.warn(control, "消込対象の売掛がありません");
      return false;
    }
    String message = "入金額" + model.getTotal().format() + "円を、売掛" + unpaid.size() + "件（残高"
      + ReconcileModel.getReceivable(session, rec.getCustomer()).format() + "円）に古いものから消し込みますか？";
    // Confirmation comes before reconcile, so declining changes nothing.
    if (!Dialogs.confirm(control.getShell(), message)) return false;
    // reconcile returning false is reported as the payment exceeding the receivable balance.
    if (!model.reconcile(unpaid)) {
      Dialogs.warn(control, "入金額が売掛残高を超えています");
      return false;
    }
    return true;
  }
}
