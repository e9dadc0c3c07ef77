/*
 * Records a planned payment to a customer for a given cause, amount and scheduled date. A schedule
 * starts with no pay slot and no paid date. psc_pay_slot_id is set when the schedule is placed in
 * a PaySlot and is cleared again by PaySlot.deleteSlot. The getters resolve the customer, the
 * cause and the linked supplier payment through the session's stores.
 */
package com.cm55.gs.db.payment;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.supplier.Supplier;
import com.cm55.gs.db.supplier.payment.SupplierPayment;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.EDate;

/**
 * 自社支払スケジュール情報
 * 
 */
@Table(name="gs_pay_schedule",store=PaySchedule.PayScheduleStore.class,prefix="psc",comment="自社支払スケジュール")
public class PaySchedule extends DbRecord
{

  /** 支払先顧客 */
  @Column(ref=Customer.class,comment="支払先顧客")
  public Long psc_customer_id;
  
  /** 支払要因ＩＤ */
  @Column(ref=PayCause.class,comment="支払要因ＩＤ")
  public Long psc_pay_cause_id;
  
  /** 支払金額 */
  @Column(comment="支払金額",type=Integer.class)
  public GsMoney psc_pay_amount;
  
  /** 支払スロットが決まった時に設定される */
  @Column(ref=PaySlot.class,nullable=true,comment="支払指示書作成時")
  public Long psc_pay_slot_id;
  
  /** 支払い予定日 */
  @Column(comment="支払い予定日")
  public EDate psc_scheduled_date;
  
  /** 支払日。支払済みの時のみセットされる */
  @Column(nullable=true,comment="支払日")
  public EDate psc_payed_date;
  
  /**
   * Finds the SupplierPayment whose sdn_pay_schedule_id equals this record's ID, using findOne for
   * a single match.
   */
  public SupplierPayment getSupplierPayment() {
    SupplierPayment.SupplierPaymentStore store = getSession().getStore(SupplierPayment.class);
    return store.findOne("sdn_pay_schedule_id="+f_id);
  }
  
  public Customer getCustomer() {
    Customer.Store store = getSession().getStore(Customer.class);
    return store.get(psc_customer_id);
  }
  
  public PayCause getPayCause() {
    PayCause.PayCauseStore store = getSession().getStore(PayCause.class);
    return store.get(psc_pay_cause_id);
  }
  
  public static class PayScheduleStore extends RecordStore<PaySchedule>
  {
    public PayScheduleStore(DbSession session, TableMapping mapping)
    {
      super(session,mapping);
    }
    
    /**
     * Creates and writes a schedule for the supplier's customer, using the cause with system value
     * 0, which is created on first use. The slot and paid date stay unset, so the new schedule is
     * neither assigned nor paid.
     */
    public PaySchedule createForSupplier(Supplier supplier, GsMoney amount, EDate payDate) {
      PaySchedule rec = create();
      rec.psc_customer_id = supplier.getCustomer().f_id;
      PayCause.PayCauseStore payCauseStore = session.getStore(PayCause.class);
      rec.psc_pay_cause_id = payCauseStore.getOrCreateBySystem(0).f_id;
      rec.psc_pay_amount = amount;
      rec.psc_scheduled_date = payDate;
      rec.write(null);
      return rec;
    }
  }
}
