/*
 * Defines the company's own payment methods: a name, a description, a standard transfer fee and
 * whether a source bank account must be chosen. toString shows the name and appends the standard
 * fee in yen only when that fee is non-zero.
 */
package com.cm55.gs.db.payment;

import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;

/**
 * 支払い方法のレコード。
 *
 */
@Table(name="gs_pay_method",comment="自社側の支払い方法を定義する",store=PayMethod.PayMethodStore.class,prefix="pmd")
public class PayMethod extends DbRecord
{
  @Column(size=100,comment="名称")
  public String pmd_name;
  
  @Column(size=200,comment="説明")
  public String pmd_desc = "";
  
  /**
   * Defaults to ZERO, and the description defaults to empty, so toString can call isNonZero on a
   * new record without a null check.
   */
  @Column(comment="標準手数料",type=Integer.class)
  public GsMoney pmd_std_tr_fee = GsMoney.ZERO;
  
  @Column(comment="自社口座指定必要")
  public boolean pmd_needs_source_bank;

  @Override
  public String toString() 
  {
    String result = pmd_name;
    if (pmd_std_tr_fee.isNonZero()) result += "　標準"+pmd_std_tr_fee+"円";
    return result;
  }
  
  /**
   * ストア
   */
  public static class PayMethodStore extends RecordStore<PayMethod>
  {
    public PayMethodStore(DbSession session, TableMapping mapping)
    {
      super(session,mapping);
    }
    
  }
}
