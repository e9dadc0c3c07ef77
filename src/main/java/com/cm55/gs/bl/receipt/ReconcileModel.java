/*
 * Works on one receiving entry through that entry's session. getUnpaid computes each completed
 * trade's outstanding amount in SQL. reconcile spreads the receiving's total over chosen unpaid
 * trades by writing reconciliation records, and suspend deletes those records. Both reconcile and
 * suspend change the receiving's state, write it and commit the whole session. canSuspend compares
 * the trade price stored with each reconciliation against the trade's current price.
 */
package com.cm55.gs.bl.receipt;

import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentEntry;
import com.cm55.gs.db.customer.Reconciliation;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;

/**
 * 入金の消込。入金の額（実入金＋振込手数料＋値引）を、顧客の売掛の販売取引（未入金のある完了した取引）に充てる。
 * 取引の未入金は、合計金額から販売時の入金と消込の額を引いたもの。入金のセッションで行う。
 */
public class ReconcileModel {

  /** 未入金のある販売取引 */
  public static class Unpaid {
    public final CustTrade trade;
    /**
     * The outstanding amount as of the query; it is not updated as reconciliations are written.
     */
    public final GsMoney amount;

    Unpaid(CustTrade trade, GsMoney amount) {
      this.trade = trade;
      this.amount = amount;
    }
  }

  private final PaymentEntry receiving;
  private final DbSession session;

  public ReconcileModel(PaymentEntry receiving) {
    this.receiving = receiving;
    this.session = receiving.getSession();
  }

  /** 消し込む額。実入金、振込手数料、値引の合計 */
  public GsMoney getTotal() {
    return receiving.crc_amount.add(receiving.crc_transfer_fee).add(receiving.crc_discount);
  }

  /** 入金の顧客の、未入金のある販売取引を古い順に。顧客が無ければ空 */
  public List<Unpaid> getUnpaid() {
    return getUnpaid(session, receiving.getCustomer());
  }

  /** 顧客の、未入金のある販売取引を古い順に */
  public static List<Unpaid> getUnpaid(DbSession session, Customer customer) {
    List<Unpaid> list = new ArrayList<>();
    if (customer == null) return list;
    List<Long> ids = new ArrayList<>();
    List<GsMoney> amounts = new ArrayList<>();
    try (QueryResult qr = session.query(
        "select t.f_id, t.ctd_sales_price"
        + " - coalesce((select sum(r.crc_amount) from gs_cust_receiving r where r.crc_trade_id=t.f_id), 0)"
        + " - coalesce((select sum(c.rcn_amount) from gs_cust_reconcile c where c.rcn_trade_id=t.f_id), 0)"
        + " from gs_cust_trade t where t.ctd_valid=true and t.ctd_customer_id=?"
        + " order by t.ctd_date, t.ctd_time, t.f_id", customer.f_id)) {
      while (qr.next()) {
        // Trades whose receivings and reconciliations cover the price are skipped; a price of 1000
        // with 400 received and 600 reconciled gives 0.
        int unpaid = ((Number)qr.getObject(1)).intValue();
        if (unpaid <= 0) continue;
        ids.add(((Number)qr.getObject(0)).longValue());
        amounts.add(new GsMoney(unpaid));
      }
    }
    // Trades are loaded after the result set is closed, one store lookup per kept id.
    CustTrade.Store store = session.getStore(CustTrade.class);
    for (int i = 0; i < ids.size(); i++) list.add(new Unpaid(store.get(ids.get(i)), amounts.get(i)));
    return list;
  }

  /** 顧客の売掛残高。未入金の合計 */
  public static GsMoney getReceivable(DbSession session, Customer customer) {
    GsMoney total = GsMoney.ZERO;
    for (Unpaid unpaid: getUnpaid(session, customer)) total = total.add(unpaid.amount);
    return total;
  }

  /**
   * targets（古い順）に、古いものから未入金の全額ずつ充て、最後のものには残りを充てる。入金を消込済にしてコミットする。
   * 入金の額がtargetsの未入金の合計を超えれば、何もせずfalse
   */
  public boolean reconcile(List<Unpaid> targets) {
    GsMoney rest = getTotal();
    GsMoney unpaidTotal = GsMoney.ZERO;
    for (Unpaid unpaid: targets) unpaidTotal = unpaidTotal.add(unpaid.amount);
    // A total of 1500 against targets of 800 and 500, which sum to 1300, is refused with nothing
    // written.
    if (rest.compareTo(unpaidTotal) > 0) return false;
    Reconciliation.Store store = session.getStore(Reconciliation.class);
    for (Unpaid unpaid: targets) {
      // Stops once the total is used up, so later targets get no record.
      if (rest.isNotPositive()) break;
      // A total of 1000 over targets of 800 and 500 writes 800, then 200; the second trade keeps
      // 300 unpaid.
      GsMoney amount = rest.compareTo(unpaid.amount) < 0 ? rest : unpaid.amount;
      Reconciliation rec = store.create();
      rec.rcn_receiving_id = receiving.f_id;
      rec.rcn_trade_id = unpaid.trade.f_id;
      rec.rcn_amount = amount;
      // Stores the price at reconcile time so canSuspend can detect a later change.
      rec.rcn_trade_price = unpaid.trade.ctd_sales_price;
      rec.write(null);
      rest = rest.subtract(amount);
    }
    receiving.setState(PaymentEntry.State.RECONCILED);
    receiving.write(null);
    session.commit(null);
    return true;
  }

  /** 消込解除の前に確かめるレコード。入金と、消し込んだ販売取引 */
  public DbRecord[] getTargets() {
    List<DbRecord> list = new ArrayList<>();
    list.add(receiving);
    CustTrade.Store trades = session.getStore(CustTrade.class);
    for (Reconciliation rec: reconciliations()) {
      CustTrade trade = trades.get(rec.rcn_trade_id);
      if (trade != null) list.add(trade);
    }
    return list.toArray(new DbRecord[0]);
  }

  /** 消込解除できるか。消し込んだ販売取引が、その後に消されたり返品等で合計金額が変わったりしていればできない */
  public boolean canSuspend() {
    CustTrade.Store trades = session.getStore(CustTrade.class);
    for (Reconciliation rec: reconciliations()) {
      CustTrade trade = trades.get(rec.rcn_trade_id);
      if (trade == null || !trade.ctd_valid || !trade.ctd_sales_price.equals(rec.rcn_trade_price)) return false;
    }
    return true;
  }

  /** 消込を除いて入金を保留にし、コミットする */
  public void suspend() {
    // Records are deleted before the state change, and the single commit applies both.
    for (Reconciliation rec: reconciliations()) rec.delete(null);
    receiving.setState(PaymentEntry.State.SUSPENDED);
    receiving.write(null);
    session.commit(null);
  }

  private Reconciliation[] reconciliations() {
    return session.<Reconciliation.Store>getStore(Reconciliation.class).findByReceiving(receiving.f_id);
  }
}
