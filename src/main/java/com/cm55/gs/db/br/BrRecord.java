/*
 * A record type with no columns of its own beyond those of DbRecord, mapped to its table with a
 * plain store.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 取引関係者のレコード
 */
@Table(name="br_record",store=BrRecord.Store.class,prefix="brr",comment="取引関係者")
public class BrRecord extends DbRecord {

  public static class Store extends RecordStore<BrRecord> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
