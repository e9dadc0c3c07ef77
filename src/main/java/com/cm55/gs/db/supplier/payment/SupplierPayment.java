/*
 * Maps gs_supplier_payment, the payments made to suppliers. Its only declared column,
 * sdn_pay_schedule_id, optionally links a payment to one of the company's own PaySchedule records,
 * and the store adds nothing to RecordStore.
 */
package com.cm55.gs.db.supplier.payment;

import com.cm55.gs.db.payment.PaySchedule;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 仕入先への支払
 */
@Table(name="gs_supplier_payment",store=SupplierPayment.SupplierPaymentStore.class,prefix="sdn",comment="仕入先支払")
public class SupplierPayment extends DbRecord {

  @Column(ref=PaySchedule.class,nullable=true,comment="自社支払スケジュール")
  public Long sdn_pay_schedule_id;

  public static class SupplierPaymentStore extends RecordStore<SupplierPayment> {
    public SupplierPaymentStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
