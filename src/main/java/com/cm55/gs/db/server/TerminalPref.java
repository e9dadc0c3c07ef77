/*
 * Maps gs_term_pref, per-terminal settings rows each tied to a Terminal by tpf_terminal_id; no
 * other columns are declared here, and the store adds nothing to RecordStore.
 */
package com.cm55.gs.db.server;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 端末ごとの設定
 */
@Table(name="gs_term_pref",store=TerminalPref.Store.class,prefix="tpf",comment="端末設定")
public class TerminalPref extends DbRecord {

  @Column(ref=Terminal.class,comment="端末")
  public Long tpf_terminal_id;

  public static class Store extends RecordStore<TerminalPref> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
