/*
 * Maps gs_supp_buying_group: one delivery of purchased goods from a supplier, with its delivery
 * date and the trace of the operation that registered it. getSupplier and getTrace resolve those
 * ids through the session.
 */
package com.cm55.gs.db.supplier;

import com.cm55.gs.db.Trace;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.EDate;

/**
 * 仕入先からの一回の仕入。明細は{@link BuyingGoodsRecord}。
 */
@Table(name="gs_supp_buying_group",store=BuyingGroupRecord.Store.class,prefix="sbp",comment="仕入")
public class BuyingGroupRecord extends DbRecord {

  @Column(ref=Supplier.class,comment="仕入先")
  public Long sbp_supplier_id;

  @Column(comment="納品日")
  public EDate sbp_delivery_date = new EDate();

  @Column(ref=Trace.class,comment="登録のトレース")
  public Long sbp_trace_id;

  public Supplier getSupplier() {
    return getSession().getById(sbp_supplier_id);
  }

  /** 登録した操作のトレース */
  public Trace getTrace() {
    return getSession().getById(sbp_trace_id);
  }

  /**
   * The store adds no lookups; the lines of a purchase are fetched by
   * BuyingGoodsFinder.findByGroup using this record's id.
   */
  public static class Store extends RecordStore<BuyingGroupRecord> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
