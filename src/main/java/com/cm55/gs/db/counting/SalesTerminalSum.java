/*
 * Maps one per-terminal sales total row to table gs_sales_terminal_sum, holding only the terminal
 * reference; the Store just passes session and mapping to RecordStore.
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
 * 端末別の売上集計
 */
@Table(name="gs_sales_terminal_sum",store=SalesTerminalSum.Store.class,prefix="sts",comment="端末別売上集計")
public class SalesTerminalSum extends DbRecord {

  @Column(ref=Terminal.class,comment="端末")
  public Long sts_terminal_id;

  public static class Store extends RecordStore<SalesTerminalSum> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
