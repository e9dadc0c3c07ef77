/*
 * Records one operation: its date, its time, and the terminal and staff behind it. Records created
 * by that operation refer to it. Date and time default to new EDate and ETime values, and the
 * terminal and staff ids may be left null. The getters resolve the ids through the record's
 * session.
 */
package com.cm55.gs.db;

import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.db.staff.Staff;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.EDate;
import com.cm55.util.ETime;

/**
 * トレース。ひとまとまりの操作の記録で、その操作で作られたレコードがこれを参照する。
 */
@Table(name="gs_trace",store=Trace.TraceStore.class,prefix="trc",comment="トレース")
public class Trace extends DbRecord {

  @Column(comment="日付")
  public EDate trc_date = new EDate();

  @Column(comment="時刻")
  public ETime trc_time = new ETime();

  @Column(nullable=true,ref=Terminal.class,comment="端末")
  public Long trc_terminal_id;

  @Column(nullable=true,ref=Staff.class,comment="担当者")
  public Long trc_staff_id;

  /** 担当者。無ければnull */
  public Staff getStaff() {
    return getSession().getById(trc_staff_id);
  }

  /** 端末。無ければnull */
  public Terminal getTerminal() {
    return getSession().getById(trc_terminal_id);
  }

  public static class TraceStore extends RecordStore<Trace> {
    public TraceStore(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
