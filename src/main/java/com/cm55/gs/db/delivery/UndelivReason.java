/*
 * Maps the gs_undeliv_reason table of reasons why goods were brought back; the record declares no
 * columns here, and UndelivReasonStore only passes its session and mapping on to RecordStore.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 持ち帰り理由
 */
@Table(name="gs_undeliv_reason",store=UndelivReason.UndelivReasonStore.class,prefix="udr",comment="持ち帰り理由")
public class UndelivReason extends DbRecord {

  public static class UndelivReasonStore extends RecordStore<UndelivReason> {
    public UndelivReasonStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
