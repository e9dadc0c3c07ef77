/*
 * Shows the text of a sale's receipt in a modeless read-only window.
 */
package com.cm55.gs.swt.customer.slip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.swt.BaseWindow;

/**
 * 商品を後で渡す販売（配送、取置、仮注）の伝票を画面に出す（モードレス）。
 */
public class SlipViewer {

  public static void show(Shell parent, TradeModel model) {
    StringBuilder buf = new StringBuilder();
    // A SlipPrinter is built on the trade's own session only to get receiptLines. Nothing is
    // printed, and marker lines starting with # are dropped so only the text remains.
    for (String line: new SlipPrinter(model.getTrade().getSession()).receiptLines(model, false)) {
      if (!line.startsWith("#")) buf.append(line).append('\n');
    }
    new BaseWindow(parent, "伝票", null, true) {
      {
        addButton("閉じる", this::close);
        Text text = new Text(content, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        text.setText(buf.toString());
        shell.setSize(400, 500);
        open();
      }
    };
  }
}
