/*
 * Shows one payment entry read-only in a modal window. display collects label and value strings
 * for the entry's fields and for each reconciliation found for it. It turns them into spacer items
 * in one grid and opens the window.
 */
package com.cm55.gs.swt.customer.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.Reconciliation;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.GridLayout;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.ViewHolder;
import com.cm55.window.Window;

/**
 * 入金の内容と、消し込んだ販売取引の表示。読むだけ。
 */
public class ReceivingViewDialog extends BaseWindow {

  public ReceivingViewDialog(Control parent) {
    super(parent, "入金内容", Window.Modality.PRIMARY_MODAL, true);
    addButton("閉じる", this::close);
  }

  public void display(DbSession session, PaymentEntry rec) {
    Trace trace = rec.getTrace();
    List<String> lines = new ArrayList<>();
    // A missing trace, customer, bank, date or remarks shows as blank or a placeholder rather than
    // failing.
    add(lines, "処理日時", trace == null ? "" : trace.trc_date + " " + trace.trc_time);
    add(lines, "顧客", rec.getCustomer() == null ? "顧客未設定" : rec.getCustomer().getName());
    add(lines, "入金方法", rec.getMethod().cpm_name);
    add(lines, "金融機関", rec.getBank() == null ? "" : rec.getBank().bnk_name);
    add(lines, "支払日", rec.crc_remit_date == null ? "" : rec.crc_remit_date.toString());
    add(lines, "実入金", rec.crc_amount.format());
    add(lines, "振込手数料", rec.crc_transfer_fee.format());
    add(lines, "値引", rec.crc_discount.format());
    add(lines, "使用ポイント", rec.crc_point_amount.format());
    add(lines, "状態", rec.getState().toString());
    add(lines, "備考", rec.crc_remarks == null ? "" : rec.crc_remarks);
    // One line per reconciliation of this entry: the sale date when the trade still loads, then
    // the amount applied to it.
    for (Reconciliation r: session.<Reconciliation.Store>getStore(Reconciliation.class).findByReceiving(rec.f_id)) {
      CustTrade trade = session.getById(r.rcn_trade_id);
      add(lines, "消込", (trade == null ? "" : trade.ctd_date + " ") + r.rcn_amount.format() + "円");
    }
    LayoutItem[] items = new LayoutItem[lines.size()];
    for (int i = 0; i < items.length; i++) items[i] = new SpacerItem(null, lines.get(i));
    new PanelBinder().bind(content, this, new ViewHolder(new GridLayout(items)));
    shell.pack();
    open();
  }

  private static void add(List<String> lines, String label, String value) {
    lines.add(label + "：");
    // Labels and values alternate in the list, so each value directly follows its label in grid
    // order.
    lines.add(value);
  }
}
