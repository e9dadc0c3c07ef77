/*
 * Holds one line of a pay table: the customer and destination being paid, the amount, and whether
 * the company bears the transfer fee. The store lists a table's slots in sort order. deleteSlot
 * unlinks the schedules that point at a slot before deleting the slot, and honours the same
 * dry-run flag as the other deleters.
 */
package com.cm55.gs.db.payment;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * 支払表内容
 *
 */
@Table(name="gs_pay_slot",store=PaySlot.PaySlotStore.class,prefix="psl")
public class PaySlot extends DbRecord
{
  /** 支払い票 */
  @Column(ref=PayTable.class)
  public Long psl_pay_table_id;
  
  /** 顧客ということになる*/
  @Column(ref=Customer.class,comment="顧客ID")
  public Long psl_customer_id;
  
  /** 支払先情報 */
  @Column(ref=PayTo.class,nullable=true,comment="支払先ＩＤ")
  public Long psl_pay_to_id;
  
  /** 相手先へ入金した額。手数料相手持ちの場合も額面とおり */
  @Column(comment="相手先へ入金した額。手数料相手持ちの場合も額面とおり",type=Integer.class)
  public GsMoney psl_price;
  
  /** 手数料自社負担 */
  @Column(comment="手数料自社負担")
  public boolean psl_incur_tr_fee;
  
  /** 支払手数料 */
  @Column(comment="支払手数料",type=Integer.class)
  public GsMoney psl_transfer_fee = GsMoney.ZERO;
  
  /** ソート順 */
  @Column(comment="ソート順")
  public int psl_sort_order;
  
  public Customer getCustomer() {
    Customer.Store store = getSession().getStore(Customer.class);
    return store.get(psl_customer_id);
  }
  
  public PayTo getPayTo() {
    return (PayTo)getSession().getRecord(psl_pay_to_id);
  }
  
  /**
   * When the company bears the fee, the full price is required; otherwise the fee is subtracted.
   * For example, a price of 10000 with a fee of 440 not borne by the company gives 9560.
   */
  public GsMoney getRequiredAmount() {
    if (psl_incur_tr_fee) return psl_price; 
    return psl_price.subtract(psl_transfer_fee);
  }
  
  public static class PaySlotStore extends RecordStore<PaySlot> {
    public PaySlotStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
    
    /**
     * Selects the slot IDs of the table ordered by psl_sort_order, then loads those records with
     * getAll.
     */
    public PaySlot[] findByTable(PayTable table) {
      Long[] ids = session.selectValues(Long.class, "select f_id from gs_pay_slot "
      + " where psl_pay_table_id="+table.f_id
      + " order by psl_sort_order");
      return getAll(null, ids);
    }
  }
  
  /** この支払い内訳を削除する */
  public Set<Long> deleteSlot(Object sender, boolean doit) 
  {
    Set<Long> set = new HashSet<>();
    //紐づく支払い予定を解除する
    PaySchedule.PayScheduleStore schedStore = getSession().getStore(PaySchedule.class);
    // Schedules are kept and only unlinked, which leaves them free to join another slot. Their IDs
    // still go into the returned set. With doit false nothing is written.
    for (PaySchedule sched: schedStore.find(null, "psc_pay_slot_id="+f_id)) {
      set.add(sched.f_id);
      if (doit) {
        sched.psc_pay_slot_id = null;
        sched.write(sender);
      }
    }
    //この内訳自身を削除する
    set.add(f_id);
    if (doit) delete(sender);
    return set;
  }
}
