/*
 * Maps the part of one payment applied to one receivable trade; a payment spread over several
 * trades gives several rows, which findByReceiving returns.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 消込。入金（{@link PaymentEntry}）のうち、売掛の販売取引に充てた金額。
 */
@Table(name="gs_cust_reconcile",store=Reconciliation.Store.class,prefix="rcn",comment="消込")
public class Reconciliation extends DbRecord {

  @Column(ref=PaymentEntry.class,comment="入金")
  public Long rcn_receiving_id;

  @Column(ref=CustTrade.class,comment="販売取引")
  public Long rcn_trade_id;

  @Column(type=Integer.class,comment="充てた金額")
  public GsMoney rcn_amount = GsMoney.ZERO;

  /**
   * Snapshot of the trade total at reconciliation time, kept in its own column so later edits to
   * the trade do not change this row.
   */
  @Column(type=Integer.class,comment="消込時の販売取引の合計金額")
  public GsMoney rcn_trade_price = GsMoney.ZERO;

  public static class Store extends RecordStore<Reconciliation> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 入金の消込 */
    public Reconciliation[] findByReceiving(Long receivingId) {
      return loadWhere("rcn_receiving_id=?", receivingId);
    }
  }
}
