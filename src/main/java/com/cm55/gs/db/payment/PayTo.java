/*
 * Stores a customer's payout destinations, each with a method, an account string, a priority
 * number and whether the company bears the transfer fee. findByCustomer returns a customer's
 * destinations sorted by ascending pyt_number and logs each one at trace level. toString combines
 * the method's text with the account and, only when the method has a standard fee, says who bears
 * it.
 */
package com.cm55.gs.db.payment;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 出金先情報
 */
@Table(name="gs_pay_to",store=PayTo.PayToStore.class,prefix="pyt",comment="出金先。顧客は複数の出金先を持つことができる")
public class PayTo extends DbRecord
{
  private static final Logger log = LoggerFactory.getLogger(PayTo.class);
  
  @Column(ref=Customer.class,comment="顧客ＩＤ")
  public Long pyt_customer_id;
  
  @Column(ref=PayMethod.class,comment="自社側から見た出金方法")
  public Long pyt_method_id;

  @Column(size=100 ,comment="口座番号等")
  public String pyt_account;

  @Column(comment="顧客にとっての優先順位。一つの顧客が複数の出金先を持つことができる。")
  public int pyt_number;
  
  /** 支払い方法が手数料発生時、それを自社で負担する */
  @Column(comment="支払い方法が手数料発生時、それを自社で負担する")
  public boolean pyt_incur_tr_fee;

  @Override
  public String toString() {

    StringBuilder s = new StringBuilder();
    PayMethod method = getMethod();
    s.append(method.toString()+"　"+pyt_account);
    // Who bears the fee is shown only when the method's standard fee is non-zero.
    if (method.pmd_std_tr_fee.isNonZero()) {
      s.append(pyt_incur_tr_fee?"　自社負担":"　相手負担");
    }
    return s.toString();
  }

  /**
   * 支払い方法
   */
  public PayMethod getMethod() {
    // Performs the same lookup by pyt_method_id as getMethodById.
    PayMethod.PayMethodStore store = getSession().getStore(PayMethod.class);
    return store.get(pyt_method_id);
    
    
  }
  
  /** 支払先の顧客 */
  public Customer getCustomer() {
    Customer.Store store = getSession().getStore(Customer.class);
    return store.get(pyt_customer_id);
  }
  
  /** 支払方法 */
  public PayMethod getMethodById() {
    PayMethod.PayMethodStore store = getSession().getStore(PayMethod.class);
    return store.get(pyt_method_id);
  }
  
  /**
   * ストア
   */
  public static class PayToStore extends RecordStore<PayTo>
  {
    public PayToStore(DbSession session, TableMapping mapping)
    {
      super(session,mapping);
    }

    
    public PayTo[] findByCustomer(Long customerId) {
      
      //取得
      PayTo[] recs = find(null, "pyt_customer_id="+customerId);
      
      //優先順位でソート
      Arrays.sort(recs, new Comparator<PayTo>()
      {
        @Override
        public int compare(PayTo a, PayTo b) {
          // Sorts by ascending pyt_number, so the lowest number comes first. Arrays.sort on
          // objects is stable, so destinations with equal numbers keep the order that find
          // returned.
          return a.pyt_number-b.pyt_number;
        }
      });
      
      // The guard skips the loop, and the method lookup it does for each record, when trace
      // logging is off.
      if (log.isTraceEnabled()) {
        log.trace("getForCustomer");
        for (PayTo rec: recs) {
          log.trace(" "+rec.pyt_number+", "+rec.getMethodById().pmd_name+", "+rec.pyt_account);
        }
      }
      return recs;
    }
  }
}
