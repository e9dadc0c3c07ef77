/*
 * Defines payment-cause records, each with a name and an optional unique system value.
 * getOrCreateBySystem returns the record holding a given system value, creating and writing one
 * with a fixed name on first use; PaySchedule uses it to find its cause.
 */
package com.cm55.gs.db.payment;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;

/**
 * 支払要因
 */
@Table(name="gs_pay_cause",store=PayCause.PayCauseStore.class,prefix="pyc",comment="支払要因",
    cached=true
)
public class PayCause extends DbRecord
{
  @Column(nullable=true,comment="システム使用",unique=true)
  public Integer pyc_system;

  @Override
  public String toString() {
    return pyc_name;
  }

  @Column(size=200,comment="名称")
  public String pyc_name;
  
  public static class PayCauseStore extends RecordStore<PayCause> {
    public PayCauseStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /**
     * Returns the existing match if there is one. Otherwise the new record is written at once, so
     * later calls with the same value find it instead of creating another.
     */
    public PayCause getOrCreateBySystem(int system) {
      PayCause rec = findOne("pyc_system="+system);
      if (rec!=null) return rec;
      rec = create();
      rec.pyc_system = system;
      rec.pyc_name = "請求書";
      rec.write(null);
      return rec;
      
    }
  }
}
