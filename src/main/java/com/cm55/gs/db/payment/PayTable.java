/*
 * Summarises one payment run: the method, the amount sent, the face value, fees split by who bears
 * them, the pay date and an optional source account. deleteTable cascades through
 * PaySlot.deleteSlot, which unlinks each slot's schedules, and then removes the table and its
 * trace. With doit false the same IDs are collected but nothing is changed.
 */
package com.cm55.gs.db.payment;

import com.cm55.gs.db.Trace;
import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.EDate;

import java.util.HashSet;
import java.util.Set;

@Table(name="gs_pay_table", store=PayTable.PayTableStore.class,comment="支払表",prefix="ptb")
public class PayTable extends DbRecord
{
  @Column(ref=Trace.class)
  public Long ptb_trace_id;
  
  @Column(ref=PayMethod.class)
  public Long ptb_method_id;
  
  @Column(comment="総入金額",type=Integer.class)
  public GsMoney ptb_total_pay;
  
  @Column(comment="額面総額",type=Integer.class)
  public GsMoney ptb_total_price;
  
  @Column(comment="相手負担分手数料総額",type=Integer.class)
  public GsMoney ptb_cust_fee_total;
  
  @Column(comment="自社負担分手数料総額",type=Integer.class)
  public GsMoney ptb_self_fee_total;
  
  @Column(comment="支払済み")
  public boolean ptb_done;
  
  @Column(comment="支払日")
  public EDate ptb_pay_date;
  
  @Column(ref=SourceBank.class,nullable=true,comment="振込元口座")
  public Long ptb_source_bank_id;

  /**
   * この支払表を削除する。
   * @return 削除対象のIDの集合を返す
   */
  public Set<Long> deleteTable(Object sender, boolean doit) {
    Set<Long> set = new HashSet<>();
    //支払い内訳を得て、それを削除対象にする
    PaySlot.PaySlotStore paySlotStore = getSession().getStore(PaySlot.class);
    
    // Slots are handled first, so their schedules are unlinked before the table they belong to is
    // removed.
    for (PaySlot slot: paySlotStore.findByTable(this)) {
      set.addAll(slot.deleteSlot(sender, doit));
    }
    
    set.add(f_id);
    // The trace is looked up by ptb_trace_id, and its ID is reported alongside the table's.
    set.add(getTrace().f_id);
    
    if (doit) {
      delete(sender);
      getTrace().delete(null);
    }
    return set;
  }
  
  public Trace getTrace() {
    Trace.TraceStore store = getSession().getStore(Trace.class);
    return store.get(ptb_trace_id);
  }
  
  @Override
  public String toString() {
    // The required amount is the face value plus the company-borne fees; for example, 10000 plus
    // 440 shows 10440. All four totals must be non-null, because toString is called on each one.
    return "　送金額："+ptb_total_pay.toString()
        +"　消込額："+ptb_total_price.toString()
        +"　先方負担："+ptb_cust_fee_total.toString()
        +"　自社負担："+ptb_self_fee_total.toString()
        +"　必要額："+ptb_total_price.add(ptb_self_fee_total).toString();
  }
  
  public SourceBank getSourceBank() {
    // Returns null when no source account is set, since the column is nullable.
    if (ptb_source_bank_id==null) return null;
    SourceBank.Store store = getSession().getStore(SourceBank.class);
    return store.get(ptb_source_bank_id);
  }
  
  public static class PayTableStore extends RecordStore<PayTable>
  {
    public PayTableStore(DbSession session, TableMapping mapping)
    {
      super(session,mapping);
    }
    
    /**
     * Selects the IDs of tables using the given method, ordered by f_id, then loads them with
     * getAll.
     */
    public PayTable[] findByMethod(PayMethod method) {
      Long[] ids = session.selectValues(Long.class, "select f_id from gs_pay_table"
          + " where ptb_method_id="+method.f_id
          + " order by f_id");
      
      return getAll(null, ids);
    }

  }
}
