/*
 * Maps gs_regi_balance, the running amount held per terminal and payment method; add finds or
 * creates the row for the pair and accumulates into it.
 */
package com.cm55.gs.db.register;

import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * レジの在高。端末と支払方法ごとに一つ。
 */
@Table(name="gs_regi_balance",store=CashBalance.Store.class,prefix="rgb",comment="レジ在高")
public class CashBalance extends DbRecord {

  @Column(ref=Terminal.class,comment="端末")
  public Long rgb_terminal_id;

  @Column(ref=PaymentMethod.class,comment="支払方法")
  public Long rgb_method_id;

  /**
   * The amount starts at GsMoney.ZERO, so a newly created balance can be added to without a null
   * check.
   */
  @Column(type=Integer.class,comment="在高")
  public GsMoney rgb_amount = GsMoney.ZERO;

  public static class Store extends RecordStore<CashBalance> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 端末のその支払方法の在高。無ければnull */
    public CashBalance find(Long terminalId, Long methodId) {
      CashBalance[] found = loadWhere("rgb_terminal_id=? and rgb_method_id=?", terminalId, methodId);
      return found.length == 0 ? null : found[0];
    }

    /** 端末のその支払方法の在高に加える */
    public void add(Long terminalId, Long methodId, GsMoney amount) {
      CashBalance balance = find(terminalId, methodId);
      if (balance == null) {
        balance = create();
        balance.rgb_terminal_id = terminalId;
        balance.rgb_method_id = methodId;
      }
      // Example: a balance of 5,000 plus an amount of -1,200 gives 3,800, so a negative amount
      // reduces the balance. The row is written but not committed.
      balance.rgb_amount = balance.rgb_amount.add(amount);
      balance.write(null);
    }
  }
}
