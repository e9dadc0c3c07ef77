/*
 * Builds a query over receivings joined to their trace rows, appending one equality clause and one
 * bound parameter for each non-null condition, and excludes on-sales receivings unless asked.
 * Setters only store values. Nothing is read until reset(), and getIds() keeps returning the last
 * result.
 */
package com.cm55.gs.bl.receipt;

import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.QueryResult;
import com.cm55.util.EDate;

/**
 * 入金履歴の抽出条件。nullの条件は全てに合う。処理日（トレースの日付）、支払方法、金融機関、顧客、端末で絞り、
 * 販売時の入金は{@link #setIncludesOnSales(boolean)}の時だけ含める。
 * {@link #reset()}で条件に合う入金のIDを処理日時の順に読み、{@link #getIds()}がそれを返す。
 */
public class ReceivingFilter {

  private final DbSession session;
  private EDate date;
  private PaymentMethod method;
  private SourceBank bank;
  private Customer customer;
  private Terminal terminal;
  private boolean includesOnSales;
  /**
   * Empty rather than null before the first reset(), so callers can iterate at once.
   */
  private Long[] ids = new Long[0];

  public ReceivingFilter(DbSession session) {
    this.session = session;
  }

  public void setDate(EDate date) {
    this.date = date;
  }

  public void setMethod(PaymentMethod method) {
    this.method = method;
  }

  public void setBank(SourceBank bank) {
    this.bank = bank;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setTerminal(Terminal terminal) {
    this.terminal = terminal;
  }

  public void setIncludesOnSales(boolean includesOnSales) {
    this.includesOnSales = includesOnSales;
  }

  public boolean includesOnSales() {
    return includesOnSales;
  }

  /** 条件に合う入金のIDを読み込む */
  public void reset() {
    StringBuilder sql = new StringBuilder(
      "select r.f_id from gs_cust_receiving r left join gs_trace t on r.crc_trace_id=t.f_id where 1=1");
    List<Object> params = new ArrayList<>();
    // Each clause and its parameter are added in one call, so the nth "?" always matches the nth
    // parameter.
    if (date != null) add(sql, params, " and t.trc_date=?", date);
    if (method != null) add(sql, params, " and r.crc_method_id=?", method.f_id);
    if (bank != null) add(sql, params, " and r.crc_bank_id=?", bank.f_id);
    if (customer != null) add(sql, params, " and r.crc_customer_id=?", customer.f_id);
    if (terminal != null) add(sql, params, " and t.trc_terminal_id=?", terminal.f_id);
    // This clause has no parameter, so it is appended without add().
    if (!includesOnSales) sql.append(" and r.crc_on_sales=false");
    // Ties on trace date and time fall back to receiving id, giving a stable order.
    sql.append(" order by t.trc_date, t.trc_time, r.f_id");
    List<Long> list = new ArrayList<>();
    try (QueryResult qr = session.query(sql.toString(), params.toArray())) {
      while (qr.next()) list.add(((Number)qr.getObject(0)).longValue());
    }
    ids = list.toArray(new Long[0]);
  }

  private static void add(StringBuilder sql, List<Object> params, String condition, Object value) {
    sql.append(condition);
    params.add(value);
  }

  /** 最後の{@link #reset()}で読んだ入金のID */
  public Long[] getIds() {
    return ids;
  }
}
