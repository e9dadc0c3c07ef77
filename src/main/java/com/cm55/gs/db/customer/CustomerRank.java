/*
 * Maps a customer rank row with a name and a credit-sale warning flag read through isWarning.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客ランク
 */
@Table(name="gs_customer_rank",store=CustomerRank.Store.class,prefix="crn",comment="顧客ランク")
public class CustomerRank extends DbRecord {

  @Column(size=40,comment="名称")
  public String crn_name = "";

  /**
   * Marks ranks whose customers trigger a warning on credit sales; isWarning exposes it to
   * callers.
   */
  @Column(comment="掛売の時に警告する")
  public boolean crn_warning;

  public boolean isWarning() {
    return crn_warning;
  }

  public static class Store extends RecordStore<CustomerRank> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
