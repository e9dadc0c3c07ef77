/*
 * Builds a read-only, two-column label grid with a goods record's code, name, reading, JAN code
 * and three prices looked up in the price store, then opens the window. When the dialog is modal,
 * callers get control back only after it closes.
 */
package com.cm55.gs.swt.goods.info;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.goods.PriceKind;
import com.cm55.gs.db.goods.PriceSlot;
import com.cm55.gs.db.value.GsPrice;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.window.Window;

/**
 * 商品の情報（コード、名前、読み、JANコード、税別の売価・仕入価・特価）を見るウィンドウ。
 */
public class GoodsInfoDialog extends BaseWindow {

  /** modalなら閉じられるまでopenから戻らない */
  public GoodsInfoDialog(Control parent, boolean modal) {
    super(parent, "商品情報", modal ? Window.Modality.PRIMARY_MODAL : null, true);
    addButton("閉じる", this::close);
  }

  public void open(DbSession session, GoodsRecord goods) {
    PriceSlot.Store prices = session.getStore(PriceSlot.class);
    Composite c = new Composite(content, SWT.NONE);
    c.setLayout(new GridLayout(2, false));
    // Labels and values alternate, so the two-column grid pairs each label with the value to its
    // right.
    String[] rows = {
      "商品コード", "" + goods.gds_code, "商品名", goods.getDisplayName(), "読み", goods.gds_yomi, "JANコード", goods.gds_jan,
      "売価（税別）", price(prices.get(goods.f_id, PriceKind.Selling)), "仕入価（税別）", price(prices.get(goods.f_id, PriceKind.Purchase)),
      "特価（税別）", price(prices.get(goods.f_id, PriceKind.Special))
    };
    // Null values, such as a missing reading or JAN code, show as blank labels.
    for (String s: rows) new Label(c, SWT.NONE).setText(s == null ? "" : s);
    shell.pack();
    open();
  }

  /**
   * A price slot that comes back null is shown as blank text.
   */
  private static String price(GsPrice price) {
    return price == null ? "" : price.toString();
  }
}
