/*
 * Turns sales, amounts and cash counts into lists of text lines and sends them to one
 * ReceiptPrinter. Sale text comes from receiptLines, which SlipViewer also calls for screen
 * display. acknowledgment builds receipts for a sum of money. Lines starting with # are markers
 * such as #center and #tall, mixed into the text. Each printing method ends by handing focus back
 * through the DisplayHost, whose handler callers set.
 */
package com.cm55.gs.swt.customer.slip;

import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.bl.trade.PaymentList;
import com.cm55.gs.bl.trade.TradeModel;
import com.cm55.gs.db.Prefs;
import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.db.customer.TradeGroup;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.dev.DeviceText;
import com.cm55.gs.dev.cd.IFocus;
import com.cm55.gs.dev.rp.ReceiptHeadFoot;
import com.cm55.gs.dev.rp.ReceiptPrinter;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.register.count.CountEntry;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/**
 * レシートプリンタとそれにつながるドロアで、レシート、領収書、JANコードを印字する。
 * レシートの先頭と末尾には設定（{@link ReceiptHeadFoot}）の文を置く。
 */
public class SlipPrinter implements ReceiptSlip {

  private static final int COLUMNS = ReceiptPrinter.COLUMNS;
  /**
   * A dashed rule exactly as wide as the printer's column count.
   */
  private static final String RULE = "-".repeat(COLUMNS);

  private final DbSession session;
  private final ReceiptPrinter printer = new ReceiptPrinter();
  /**
   * Shared through getDisplayHost so callers can set where focus returns after printing.
   */
  private final DisplayHost displayHost = new DisplayHost();

  public SlipPrinter(DbSession session) {
    this.session = session;
  }

  /**
   * 印字の間にフォーカスを取るもの（プリンタの状態表示等）の主。印字の後、フォーカスをハンドラに戻す。
   */
  public static class DisplayHost {
    private IFocus focusHandler;

    /** フォーカスを戻す先。nullなら戻さない */
    public void setFocusHandler(IFocus focusHandler) {
      this.focusHandler = focusHandler;
    }

    /**
     * Called at the end of every printing method; with no handler set it does nothing.
     */
    void restoreFocus() {
      if (focusHandler != null) focusHandler.setFocus();
    }
  }

  public DisplayHost getDisplayHost() {
    return displayHost;
  }

  public void openDrawer() {
    printer.openDrawer();
  }

  /**
   * 販売のレシートを印字する。copiesがnullなら販売時の一枚でドロアも開け、そうでなければ「再発行」の印のあるものをその枚数。
   */
  public void printSlip(TradeModel model, Integer copies) {
    List<String> lines = receiptLines(model, copies != null);
    // copies null prints one copy at sale time and then opens the drawer. copies 2 prints two
    // copies marked as reprints and leaves the drawer shut. copies 0 prints nothing.
    for (int i = 0; i < (copies == null ? 1 : copies); i++) printer.print(lines);
    if (copies == null) printer.openDrawer();
    displayHost.restoreFocus();
  }

  /** 販売の合計金額の領収書 */
  public void printModelReceipt(TradeModel model) {
    CustTrade trade = model.getTrade();
    Customer customer = trade.getCustomer();
    // Passes the trade tax, so this receipt has the tax line; a sale without a customer gets a
    // blank addressee.
    printer.print(acknowledgment(customer == null ? null : customer.getName(), trade.ctd_sales_price, trade.ctd_tax));
    displayHost.restoreFocus();
  }

  /** 金額の領収書 */
  public void printAmountReceipt(GsMoney amount) {
    // No tax is passed, so the tax line is left out.
    printer.print(acknowledgment(null, amount, null));
    displayHost.restoreFocus();
  }

  /** JANコードのバーコード */
  public void printJanCode(String janCode) {
    printer.printBarcode(janCode);
    displayHost.restoreFocus();
  }

  /** 現金類在高確認の票。支払方法ごとの在高、計算値、過不足と、その合計 */
  @Override
  public void print(CountEntry.Entries entries) {
    List<String> lines = new ArrayList<>();
    lines.add("#center");
    lines.add("現金類在高確認");
    lines.add("#left");
    lines.add(new EDate() + " " + new ETime());
    lines.add(RULE);
    // Each entry prints its name, then counted, calculated and difference lines indented by a
    // full-width space; the totals below reuse that layout with a total label.
    for (CountEntry e: entries) {
      lines.add(e.name);
      addCount(lines, "　", e.counted, e.calculated, e.getDifference());
    }
    lines.add(RULE);
    addCount(lines, "合計", entries.getTotal(), entries.getCalculated(), entries.getDifference());
    printer.print(lines);
    displayHost.restoreFocus();
  }

  private void addCount(List<String> lines, String head, GsMoney counted, GsMoney calculated, GsMoney difference) {
    lines.add(line(head + "在高", DeviceText.yen(counted.toValue())));
    lines.add(line(head + "計算値", DeviceText.yen(calculated.toValue())));
    lines.add(line(head + "過不足", DeviceText.yen(difference.toValue())));
  }

  /** レシートの行。reprintなら「再発行」の印を付ける */
  List<String> receiptLines(TradeModel model, boolean reprint) {
    CustTrade trade = model.getTrade();
    // Header and footer text come from the stored ReceiptHeadFoot settings, read again on every
    // call.
    ReceiptHeadFoot headFoot = Prefs.get(session, ReceiptHeadFoot.class, true);
    List<String> lines = new ArrayList<>();
    lines.add("#center");
    addText(lines, headFoot.head);
    if (reprint) lines.add("＜再発行＞");
    lines.add("#left");
    lines.add(trade.ctd_date + " " + trade.ctd_time);
    // A missing terminal or staff record leaves its name blank rather than failing.
    Terminal terminal = session.getById(trade.ctd_terminal_id);
    Staff staff = session.getById(trade.ctd_staff_id);
    lines.add(line("レジ：" + (terminal == null ? "" : terminal.trm_name), "担当：" + (staff == null ? "" : staff.getName())));
    lines.add("No." + trade.f_id);
    lines.add(RULE);
    for (int row = 0; row < model.getItemCount(); row++) {
      Object rec = model.getItem(row).getRecord();
      if (rec instanceof TradeGoods) addGoods(lines, (TradeGoods)rec);
      else addGroup(lines, (TradeGroup)rec);
    }
    lines.add(RULE);
    lines.add("#tall");
    lines.add(line("合計", DeviceText.yen(trade.ctd_sales_price.toValue())));
    lines.add("#normal");
    lines.add(line("（内消費税等）", DeviceText.yen(trade.ctd_tax.toValue())));
    PaymentList payments = model.getPaymentList();
    for (PaymentEntry entry: payments.getPayments()) {
      PaymentMethod method = entry.getMethod();
      // Cash is not listed by method; it shows only as the amount entrusted and the change below.
      if (method.is(PaymentMethod.Type.CASH)) continue;
      lines.add(line(method.cpm_name, DeviceText.yen(entry.getAmount().toValue())));
    }
    // Example: 1000 entrusted with 200 change prints both lines; with nothing entrusted neither
    // line appears.
    if (payments.getEntrusted().isNonZero()) {
      lines.add(line("お預り", DeviceText.yen(payments.getEntrusted().toValue())));
      lines.add(line("お釣り", DeviceText.yen(payments.getChange().toValue())));
    }
    Customer customer = trade.getCustomer();
    if (customer != null) lines.add("顧客：" + customer.getName() + " 様");
    lines.add("#center");
    addText(lines, headFoot.foot);
    lines.add("#left");
    return lines;
  }

  /** 商品名と金額。数量が１でなければ単価と数量、販売方法が持帰でなければその方法、値引きがあればそれも */
  private void addGoods(List<String> lines, TradeGoods goods) {
    String name = goods.getGoods().getDisplayName();
    if (goods.ctg_extra_name != null) name += " " + goods.ctg_extra_name;
    // Goods sold by any method other than takeout get that method's description in brackets before
    // the name.
    if (goods.getMethod() != TradeGoods.Method.TAKEOUT) name = "［" + goods.getMethod().desc + "］" + name;
    lines.add(line(name, DeviceText.yen(goods.getGrossAmount().toValue())));
    // The name line carries the gross amount; a unit price and quantity line follows only when the
    // quantity is not one.
    if (!goods.ctg_quantity.equals(GsQuantity.ONE)) {
      lines.add("  @" + DeviceText.yen(goods.ctg_sales_price.toValue()) + " x " + goods.ctg_quantity);
    }
    addDiscount(lines, goods.ctg_discount_rate, goods.getDiscount());
  }

  private void addGroup(List<String> lines, TradeGroup group) {
    lines.add(line("　小計", DeviceText.yen(group.ctp_sales_total.toValue())));
    // The group discount is the sales total minus the discounted total, e.g. 1000 − 900 = 100.
    addDiscount(lines, group.ctp_discount_rate, group.ctp_sales_total.subtract(group.getDiscountedTotal()));
  }

  private void addDiscount(List<String> lines, int rate, GsMoney discount) {
    if (discount.isZero()) return;
    // The discount prints negated, e.g. -100. A rate of 10 shows the percentage label, a rate of 0
    // the plain price-cut label, and a zero discount prints nothing.
    lines.add(line(rate > 0 ? "　割引 " + rate + "%" : "　値引", DeviceText.yen(discount.negate().toValue())));
  }

  /** 領収書。宛名nameが無ければ空欄、taxが無ければ税の行を置かない */
  private List<String> acknowledgment(String name, GsMoney amount, GsMoney tax) {
    ReceiptHeadFoot headFoot = Prefs.get(session, ReceiptHeadFoot.class, true);
    List<String> lines = new ArrayList<>();
    lines.add("#center");
    lines.add("#tall");
    lines.add("領収書");
    lines.add("#normal");
    lines.add("#left");
    lines.add(new EDate() + " " + new ETime());
    lines.add("");
    lines.add(line(name == null ? "" : name, "様"));
    lines.add("#tall");
    // The amount is followed by a dash.
    lines.add(line("金額", DeviceText.yen(amount.toValue()) + "-"));
    lines.add("#normal");
    if (tax != null) lines.add(line("（内消費税等）", DeviceText.yen(tax.toValue())));
    lines.add("但し、お品代として");
    lines.add("上記正に領収いたしました");
    lines.add("#center");
    // The settings header text closes the receipt here; the footer is not used.
    addText(lines, headFoot.head);
    lines.add("#left");
    return lines;
  }

  private static void addText(List<String> lines, String text) {
    if (text == null || text.isEmpty()) return;
    // Splits on LF or CRLF; null or empty text adds no lines.
    for (String s: text.split("\r?\n")) lines.add(s);
  }

  private static String line(String left, String right) {
    return DeviceText.line(left, right, COLUMNS);
  }
}
