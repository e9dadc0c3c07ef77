/*
 * A record holding the name and account number of one of the company's own accounts that transfers
 * are sent from. It has a plain store and an empty default name.
 */
package com.cm55.gs.db.bank;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 自社の振込元口座
 */
@Table(name="gs_source_bank",store=SourceBank.Store.class,prefix="bnk",comment="振込元口座")
public class SourceBank extends DbRecord {

  @Column(size=100,comment="銀行名・口座番号")
  public String bnk_name = "";

  public static class Store extends RecordStore<SourceBank> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
