/*
 * Maps a receivable recovery method with a name and whether a planned payment date is required;
 * toString returns the name for display, and the Store lists all methods.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 売掛の回収方法
 */
@Table(name="gs_recovery_method",store=RecoveryMethod.Store.class,prefix="rmd",comment="回収方法")
public class RecoveryMethod extends DbRecord {

  @Column(size=40,comment="名称")
  public String rmd_name = "";

  @Column(comment="入金予定日が必要")
  public boolean rmd_date_required;

  @Override
  public String toString() {
    return rmd_name;
  }

  public static class Store extends RecordStore<RecoveryMethod> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public RecoveryMethod[] getAll() {
      return findAll(null);
    }
  }
}
