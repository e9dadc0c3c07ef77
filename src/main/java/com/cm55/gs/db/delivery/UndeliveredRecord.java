/*
 * Records goods brought back instead of delivered: which delivery goods, how many, the reason, and
 * the trace they belong to. Each getter passes its ID column to the session's record lookup and
 * casts the result to the referenced record type.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.value.GsQuantity;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;

/**
 * 配送されずに持ち帰った商品の記録
 */
@Table(name="gs_undeliv_record", store=UndeliveredRecord.UndeliveredRecordStore.class,prefix="urd")
public class UndeliveredRecord extends DbRecord {

  /**　トレース */
  @Column(ref=Trace.class,comment="トレース")
  public Long urd_trace_id;

  /** 配送商品 */
  @Column(ref=DeliveryGoods.class,comment="配送商品レコード")
  public Long urd_delivery_goods_id;

  /** 持ち帰り個数 */
  @Column(type=Double.class,comment="持ち帰り個数")
  public GsQuantity urd_quantity;

  /** 持ち帰り理由 */
  @Column(ref=UndelivReason.class,comment="持ち帰り理由")
  public Long urd_undeliv_reason_id;

  /**
   * The lookup goes through the session by ID alone, so the cast relies on urd_trace_id pointing
   * at a Trace row.
   */
  public Trace getTrace() {
    return (Trace)getSession().getRecord(urd_trace_id);
  }

  public DeliveryGoods getDeliveryGoods() {
      return (DeliveryGoods)getSession().getRecord(urd_delivery_goods_id);
    
  }
  
  public UndelivReason getUndelivReason() {
    return (UndelivReason)getSession().getRecord(urd_undeliv_reason_id);
  }

  /**
   * Store for the undelivered-record table; it declares only the constructor required by
   * RecordStore.
   */
  public static class UndeliveredRecordStore extends RecordStore<UndeliveredRecord> {
    public UndeliveredRecordStore(DbSession session, TableMapping mapping) { super(session, mapping); }
  }

}
