/*
 * Maps one sales trade row with its date and time, terminal, staff, customer, totals, issued
 * document, completion trace, receivable recovery and delivery wishes. Recovery and Delivery are
 * inner value holders that setRecovery and setDelivery copy into the columns, and the lookups go
 * through the record's session by stored id. The Store separates held trades (ctd_valid false) of
 * a terminal from completed trades of a customer.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.br.Person;
import com.cm55.gs.db.delivery.TimeSlot;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/**
 * 顧客との販売取引。明細は商品行（{@link TradeGoods}）と小計行（{@link TradeGroup}）、
 * 入金は{@link PaymentEntry}。レジで保留中の取引はctd_validがfalse。
 */
@Table(name="gs_cust_trade",store=CustTrade.Store.class,prefix="ctd",comment="販売取引")
public class CustTrade extends DbRecord {

  /**
   * Stays false while the register holds the trade; findInvalid and findByCustomer split rows on
   * this flag.
   */
  @Column(comment="完了した取引")
  public boolean ctd_valid;

  @Column(comment="販売日")
  public EDate ctd_date = new EDate();

  @Column(comment="時刻")
  public ETime ctd_time = new ETime();

  @Column(ref=Terminal.class,comment="端末")
  public Long ctd_terminal_id;

  @Column(nullable=true,ref=Staff.class,comment="担当者")
  public Long ctd_staff_id;

  @Column(nullable=true,ref=Customer.class,comment="顧客")
  public Long ctd_customer_id;

  @Column(nullable=true,ref=Person.class,comment="顧客側の担当者")
  public Long ctd_in_charge_id;

  /**
   * Money columns store GsMoney as integers and start at ZERO, not null.
   */
  @Column(type=Integer.class,comment="合計金額（税込）")
  public GsMoney ctd_sales_price = GsMoney.ZERO;

  @Column(type=Integer.class,comment="合計金額に含まれる消費税")
  public GsMoney ctd_tax = GsMoney.ZERO;

  @Column(comment="発行書類")
  public InvoiceType ctd_invoice_type = InvoiceType.NONE;

  @Column(nullable=true,ref=Trace.class,comment="完了のトレース")
  public Long ctd_trace_id;

  @Column(nullable=true,ref=RecoveryMethod.class,comment="売掛の回収方法")
  public Long ctd_recovery_method_id;

  @Column(nullable=true,comment="入金予定日")
  public EDate ctd_recovery_date;

  @Column(size=200,nullable=true,comment="支払の備考")
  public String ctd_recovery_remarks;

  @Column(nullable=true,comment="配送希望日")
  public EDate ctd_delivery_date;

  @Column(nullable=true,ref=TimeSlot.class,comment="配送希望時間帯")
  public Long ctd_delivery_slot_id;

  @Column(size=200,nullable=true,comment="配送の備考")
  public String ctd_delivery_remarks;

  /** 売掛の回収 */
  public class Recovery {
    final RecoveryMethod method;
    final EDate date;
    final String remarks;

    /**
     * Inner class, so it is built from a trade instance (trade.new Recovery(...)); it only carries
     * values for setRecovery.
     */
    public Recovery(RecoveryMethod method, EDate date, String remarks) {
      this.method = method;
      this.date = date;
      this.remarks = remarks;
    }
  }

  /** 配送の希望 */
  public class Delivery {
    final EDate date;
    final Long slotId;
    final String remarks;

    public Delivery(EDate date, Long slotId, String remarks) {
      this.date = date;
      this.slotId = slotId;
      this.remarks = remarks;
    }
  }

  /**
   * recovery.method must be non-null because its f_id is read; date and remarks are copied as
   * given and may be null, since those columns are nullable.
   */
  public void setRecovery(Recovery recovery) {
    ctd_recovery_method_id = recovery.method.f_id;
    ctd_recovery_date = recovery.date;
    ctd_recovery_remarks = recovery.remarks;
  }

  /**
   * Overwrites all three delivery columns, so passing nulls clears an earlier wish.
   */
  public void setDelivery(Delivery delivery) {
    ctd_delivery_date = delivery.date;
    ctd_delivery_slot_id = delivery.slotId;
    ctd_delivery_remarks = delivery.remarks;
  }

  /** 顧客。無ければnull */
  public Customer getCustomer() {
    return getSession().getById(ctd_customer_id);
  }

  /** 顧客側の担当者。無ければnull */
  public Person getPerson() {
    return getSession().getById(ctd_in_charge_id);
  }

  public InvoiceType getInvoiceType() {
    return ctd_invoice_type;
  }

  public static class Store extends RecordStore<CustTrade> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 端末で保留中の取引 */
    public CustTrade[] findInvalid(Long terminalId) {
      // Held trades of one terminal, for resuming at the register; completed ones are excluded.
      return loadWhere("ctd_valid=false and ctd_terminal_id=?", terminalId);
    }

    /** 顧客の完了した取引 */
    public CustTrade[] findByCustomer(Long customerId) {
      // Only completed trades; held ones of the same customer are left out.
      return loadWhere("ctd_valid=true and ctd_customer_id=?", customerId);
    }
  }
}
