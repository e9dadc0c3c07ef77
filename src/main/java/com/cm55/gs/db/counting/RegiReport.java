/*
 * Maps one register settlement report row to table gs_regi_report; it holds only the terminal
 * reference, and its Store adds nothing to RecordStore.
 */
package com.cm55.gs.db.counting;

import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * レジ精算レポート
 */
@Table(name="gs_regi_report",store=RegiReport.Store.class,prefix="rrp",comment="レジ精算レポート")
public class RegiReport extends DbRecord {

  @Column(ref=Terminal.class,comment="端末")
  public Long rrp_terminal_id;

  public static class Store extends RecordStore<RegiReport> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
