/*
 * Builds the two 20-column lines for the customer-facing pole display and passes both to the
 * device together. Each show method pairs a label with a yen amount through DeviceText.line, and
 * several of them put the running total on the second line.
 */
package com.cm55.gs.dev.cd;

import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.dev.DeviceText;
import com.cm55.util.kana.KanaConverter;

/**
 * カスタマディスプレイ（客に向けた二行、各20桁の表示器）に出す内容。
 * 一行目に今の操作（商品、値引、支払等）、二行目に残りの支払額を出す。dueは残りの支払額。
 */
public class CustomerDisplay {

  /** 一行の桁数 */
  public static final int COLUMNS = 20;

  private final PoleDisplay device;

  CustomerDisplay(PoleDisplay device) {
    this.device = device;
  }

  /** 商品。数量が１でなければ数量も出す。amountはその行の金額 */
  public void showGoods(GsMoney due, IGoods goods, GsQuantity quantity, GsMoney amount) {
    String name = goods.getYomi() == null ? "" : KanaConverter.convert(goods.getYomi());
    // equals compares the double, so 1.0 counts as one. Otherwise toString appends text such as "
    // x3" or " x1.5", which may push the tail of the name off the line.
    if (!quantity.equals(GsQuantity.ONE)) name += " x" + quantity;
    show(line(name, DeviceText.yen(amount.toValue())), total(due));
  }

  public void showTotal(GsMoney due) {
    show(total(due), "");
  }

  public void showChange(GsMoney entrusted, GsMoney change) {
    show(line("オアズカリ", DeviceText.yen(entrusted.toValue())), line("オツリ", DeviceText.yen(change.toValue())));
  }

  /** 値引額value */
  public void showDiscount(GsMoney due, int value) {
    // The amount is passed to yen negated, which marks it as a reduction.
    show(line("ネビキ", DeviceText.yen(-value)), total(due));
  }

  /** 割引率rate（％）で、割り引いた額value */
  public void showDiscountRate(GsMoney due, int rate, int value) {
    show(line("ワリビキ " + rate + "%", DeviceText.yen(-value)), total(due));
  }

  /** 取り消された額value */
  public void showDeleted(GsMoney due, int value) {
    show(line("トリケシ", DeviceText.yen(-value)), total(due));
  }

  /** 支払方法（名称name、読みyomi）での支払額value */
  public void showPayment(GsMoney due, String name, String yomi, int value) {
    // A missing or empty reading falls back to the plain name.
    String label = yomi == null || yomi.isEmpty() ? name : KanaConverter.convert(yomi);
    show(line(label, DeviceText.yen(value)), line("ノコリ", DeviceText.yen(due.toValue())));
  }

  public void clear() {
    show("", "");
  }

  public void close() {
    device.close();
  }

  /**
   * Every update writes both lines at once.
   */
  private void show(String line1, String line2) {
    device.show(line1, line2);
  }

  private static String total(GsMoney due) {
    return line("ゴウケイ", DeviceText.yen(due.toValue()));
  }

  private static String line(String left, String right) {
    return DeviceText.line(left, right, COLUMNS);
  }
}
