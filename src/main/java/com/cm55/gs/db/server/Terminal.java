/*
 * Maps gs_terminal and keeps, in a static field, the terminal this process runs as. open must be
 * called before getCurrent or getCurrentId; until then both see null, and getCurrentId throws
 * NullPointerException.
 */
package com.cm55.gs.db.server;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 端末（レジ）
 */
@Table(name="gs_terminal",store=Terminal.Store.class,prefix="trm",comment="端末")
public class Terminal extends DbRecord {

  @Column(size=60,comment="端末名")
  public String trm_name = "";

  private static Terminal current;

  /** この端末。{@link #open(DbSession)}で決まる */
  public static Terminal getCurrent() {
    return current;
  }

  public static Long getCurrentId() {
    return current.f_id;
  }

  /**
   * システムプロパティgs.terminal（無ければ「デフォルト」）の名前の端末をこの端末とする。
   * 無ければ作成してコミットする。
   */
  public static Terminal open(DbSession session) {
    // Example: if the process is started with -Dgs.terminal=Front, the terminal named Front is
    // looked up; without the property, the name デフォルト is used.
    String name = System.getProperty("gs.terminal", "デフォルト");
    Store store = session.getStore(Terminal.class);
    current = store.findByName(name);
    if (current != null) return current;
    current = store.create();
    current.trm_name = name;
    current.write(null);
    // The commit makes the new terminal row persist at once, and it also commits anything else
    // pending in this session.
    session.commit(null);
    return current;
  }

  public static class Store extends RecordStore<Terminal> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 名前の端末。無ければnull */
    public Terminal findByName(String name) {
      Terminal[] found = loadWhere("trm_name=?", name);
      return found.length == 0 ? null : found[0];
    }
  }
}
