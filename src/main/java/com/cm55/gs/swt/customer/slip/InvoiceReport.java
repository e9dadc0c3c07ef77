/*
 * Builds a print book for a sale and shows it in print preview. The title carries the reprint
 * mark, customer and date. The rows are one per goods line or group subtotal from the TradeModel,
 * then a total with the tax in its label, then one per payment.
 */
package com.cm55.gs.swt.customer.slip;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.customer.TradeGroup;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.print.PrintBook;
import com.cm55.gs.print.PrintHeader;
import com.cm55.gs.swt.preview.PrintPreview;
import com.cm55.util.Numbers;

/**
 * 販売の納品書・請求書。帳票を印刷プレビューに出す。
 */
public class InvoiceReport {

  /** titleの帳票（宛名、日付、明細、合計、入金）を出す。reprintなら題名に「（再発行）」を付ける */
  public static void print(Control parent, DbSession session, TradeModel model, String title, boolean reprint) {
    CustTrade trade = model.getTrade();
    Customer customer = trade.getCustomer();
    PrintBook book = new PrintBook();
    book.setTitle(title + (reprint ? "（再発行）" : "") + "　" + (customer == null ? "" : customer.getName() + " 様") + "　" + trade.ctd_date);
    book.setHeaders(new PrintHeader[] {
      new PrintHeader("品名", -55, PrintHeader.LEFT), new PrintHeader("数量", -10, PrintHeader.RIGHT),
      new PrintHeader("単価", -15, PrintHeader.RIGHT), new PrintHeader("金額", -20, PrintHeader.RIGHT)
    });
    // Every item record that is not TradeGoods is cast to TradeGroup, so a model holding any other
    // record type throws here.
    for (int row = 0; row < model.getItemCount(); row++) {
      Object rec = model.getItem(row).getRecord();
      if (rec instanceof TradeGoods) {
        TradeGoods goods = (TradeGoods)rec;
        String name = goods.getGoods().getDisplayName() + (goods.ctg_extra_name == null ? "" : " " + goods.ctg_extra_name);
        add(book, name, goods.ctg_quantity.toString(), yen(goods.ctg_sales_price.toValue()), yen(goods.getSalesAmount().toValue()));
      } else {
        TradeGroup group = (TradeGroup)rec;
        // A group row shows only its subtotal after the group discount, in the amount column.
        add(book, "　小計", "", "", yen(group.getDiscountedTotal().toValue()));
      }
    }
    add(book, "合計（内消費税等 " + yen(trade.ctd_tax.toValue()) + "）", "", "", yen(trade.ctd_sales_price.toValue()));
    for (PaymentEntry entry: model.getPaymentList().getPayments()) {
      add(book, "　" + entry.getMethod().cpm_name, "", "", yen(entry.getAmount().toValue()));
    }
    PrintPreview.show(parent.getShell(), title, new PrintBook[] { book });
  }

  /**
   * Cells fill columns left to right. Callers pass name, quantity, unit price and amount in header
   * order, with empty strings for blanks.
   */
  private static void add(PrintBook book, String... cells) {
    var row = book.addRow();
    for (String cell: cells) row.addCell().setValue(cell);
  }

  private static String yen(int value) {
    return Numbers.toString(value);
  }
}
