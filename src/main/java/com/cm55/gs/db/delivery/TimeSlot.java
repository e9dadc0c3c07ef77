/*
 * Maps the gs_time_slot table of named delivery time slots; the store adds getAll, which returns
 * every row by calling findAll with null criteria.
 */
package com.cm55.gs.db.delivery;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 配送の時間帯
 */
@Table(name="gs_time_slot",store=TimeSlot.Store.class,prefix="tsl",comment="配送時間帯")
public class TimeSlot extends DbRecord {

  /**
   * A new slot starts with an empty name rather than null.
   */
  @Column(size=40,comment="名称")
  public String tsl_name = "";

  public static class Store extends RecordStore<TimeSlot> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    public TimeSlot[] getAll() {
      return findAll(null);
    }
  }
}
