/*
 * Holds a trade's payment entries plus a separate entrusted cash amount. getPayments() rebuilds
 * the cash entry from entrusted minus change, and count(), get(), remove(), getSummary() and
 * getTotal() all read through it. put() changes non-cash entries and drops any entry set to zero.
 * The balance is non-cash plus entrusted minus the sales price.
 */
package com.cm55.gs.bl.trade;

import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.value.GsMoney;

/**
 * 販売取引の支払。支払方法ごとの入金と、現金の預かり額。
 * 現金の入金額は預かり額からお釣りを除いたもので、返品で支払が上回れば負（払い戻し）になる。
 * 残高は支払額（預かり額を含む）−取引の合計金額で、負は未収、正はお釣り。
 */
public class PaymentList {

  private final CustTrade trade;
  private final PaymentEntry.Store entryStore;
  private final PaymentMethod.Store methodStore;
  private final Long cashId;
  private final List<PaymentEntry> entries = new ArrayList<>();
  private GsMoney entrusted = GsMoney.ZERO;

  PaymentList(CustTrade trade, PaymentEntry[] loaded) {
    this.trade = trade;
    entryStore = trade.getSession().getStore(PaymentEntry.class);
    methodStore = trade.getSession().getStore(PaymentMethod.class);
    cashId = methodStore.getByType(PaymentMethod.Type.CASH).f_id;
    for (PaymentEntry entry: loaded) {
      entries.add(entry);
      // A loaded cash entry seeds entrusted from its stored amount, which getPayments writes as
      // entrusted minus change.
      if (entry.crc_method_id.equals(cashId)) entrusted = entry.crc_amount;
    }
  }

  /** 残高と、支払の誤り */
  public static class PaymentStatus {
    private final GsMoney balance;
    private final String error;

    PaymentStatus(GsMoney balance, String error) {
      this.balance = balance;
      this.error = error;
    }

    /** 支払額−合計金額。負は未収、正はお釣り */
    public GsMoney getBalance() {
      return balance;
    }

    public boolean isValid() {
      return error == null;
    }

    public boolean hasError() {
      return error != null;
    }

    /** 誤り、未収金額、お釣りのいずれか。どれも無ければ空 */
    public String getMessage() {
      if (error != null) return error;
      if (balance.isNegative()) return "未収金額：" + balance.negate() + "円";
      if (balance.isPositive()) return "お釣り：" + balance + "円";
      return "";
    }
  }

  /** 現金以外の支払が合計金額（負なら０）を超えるのは誤り。お釣りは現金でしか出せない */
  public PaymentStatus getStatus() {
    GsMoney due = trade.ctd_sales_price;
    // Non-cash payments are capped at the price, or at zero for a negative price; price 1000 with
    // card 1200 is an error, and so is price -500 with any positive non-cash payment.
    boolean over = nonCash().compareTo(due.isPositive() ? due : GsMoney.ZERO) > 0;
    return new PaymentStatus(balance(), over ? "現金以外の支払が合計金額を超えています" : null);
  }

  /** 現金の預かり額を設定する */
  public void setCash(GsMoney cash) {
    entrusted = cash;
  }

  public void cancelCash() {
    entrusted = GsMoney.ZERO;
  }

  public GsMoney getEntrusted() {
    return entrusted;
  }

  public GsMoney getChange() {
    GsMoney balance = balance();
    return balance.isPositive() ? balance : GsMoney.ZERO;
  }

  /** 入金の一覧。現金は預かり額からお釣りを除いた額 */
  public List<PaymentEntry> getPayments() {
    PaymentEntry cash = find(cashId);
    // Price 1000, card 300 and entrusted 1000 give a balance of 300, change of 300 and kept cash
    // of 700.
    GsMoney kept = entrusted.subtract(getChange());
    // With no entrusted cash and nothing kept, the cash entry is dropped, so no zero cash payment
    // is listed.
    if (entrusted.isZero() && kept.isZero()) {
      if (cash != null) entries.remove(cash);
    } else {
      if (cash == null) entries.add(cash = newEntry(cashId));
      // The same entry object is updated in place, so callers holding it see the new amount.
      cash.crc_amount = kept;
    }
    return entries;
  }

  public int count() {
    return getPayments().size();
  }

  public PaymentEntry get(int index) {
    return getPayments().get(index);
  }

  /** その支払方法の入金。無ければnull */
  public PaymentEntry find(PaymentMethod method) {
    return find(method.f_id);
  }

  /** その種類の支払方法の入金を設定する */
  public void setPaymentByType(PaymentMethod.Type type, GsMoney amount) {
    put(methodStore.getByType(type), amount);
  }

  /** その支払方法の入金を設定する。０なら除く。現金は預かり額になる */
  public void put(PaymentMethod method, GsMoney amount) {
    if (method.f_id.equals(cashId)) {
      setCash(amount);
      return;
    }
    PaymentEntry entry = find(method.f_id);
    // An entry is created only for a non-zero amount; a zero amount with no entry leaves the list
    // unchanged.
    if (entry == null && amount.isNonZero()) entries.add(entry = newEntry(method.f_id));
    if (amount.isZero()) entries.remove(entry);
    else entry.crc_amount = amount;
  }

  public void remove(int index) {
    // Removing the cash entry also zeroes entrusted; otherwise the next getPayments() would add it
    // back.
    if (getPayments().remove(index).crc_method_id.equals(cashId)) cancelCash();
  }

  /** 各入金と、残高の説明 */
  public String getSummary() {
    StringBuilder buf = new StringBuilder();
    for (PaymentEntry entry: getPayments()) buf.append(entry.getMethod().cpm_name + "：" + entry.getAmount() + "　");
    return buf.append(getStatus().getMessage()).toString();
  }

  /** その種類の支払方法の入金の合計 */
  GsMoney getTotal(PaymentMethod.Type type) {
    GsMoney total = GsMoney.ZERO;
    // Goes through getPayments() so the cash entry reflects the current entrusted amount.
    for (PaymentEntry entry: getPayments()) if (entry.getMethod().is(type)) total = total.add(entry.crc_amount);
    return total;
  }

  void clear() {
    entries.clear();
    cancelCash();
  }

  private GsMoney balance() {
    return nonCash().add(entrusted).subtract(trade.ctd_sales_price);
  }

  private GsMoney nonCash() {
    GsMoney total = GsMoney.ZERO;
    // Skips any cash entry in the list, so cash enters the balance only through entrusted.
    for (PaymentEntry entry: entries) if (!entry.crc_method_id.equals(cashId)) total = total.add(entry.crc_amount);
    return total;
  }

  private PaymentEntry find(Long methodId) {
    for (PaymentEntry entry: entries) if (entry.crc_method_id.equals(methodId)) return entry;
    return null;
  }

  private PaymentEntry newEntry(Long methodId) {
    PaymentEntry entry = entryStore.create();
    entry.crc_method_id = methodId;
    return entry;
  }
}
