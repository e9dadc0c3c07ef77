/*
 * Collapses all terminals into one. The first terminal found is kept, data tied to the other
 * terminals is deleted or reassigned to it, the other terminal rows are removed, and the kept
 * terminal is renamed, all committed at the end.
 */
package com.cm55.gs.setup;

import com.cm55.gs.db.counting.RegiReport;
import com.cm55.gs.db.counting.SalesTerminalSum;
import com.cm55.gs.db.server.Terminal;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;

public class TerminalReset {

  private DbSession session;

  public TerminalReset(DbSession session) {
    this.session = session;

  }

  public void resetTerminal() {

    Terminal.Store termStore = session.getStore(Terminal.class);
    Terminal[] terminals = termStore.findAll(null);
    // At least one terminal must exist; with none, this index throws before anything is changed.
    Terminal theTerminal = terminals[0];

    session.execute("delete from gs_regi_balance where rgb_terminal_id<>"+theTerminal.f_id);
    session.execute("delete from gs_term_pref where tpf_terminal_id<>"+theTerminal.f_id);
    session.execute("delete from gs_regi_report");
    session.execute("delete from gs_sales_terminal_sum");

    TableMapping mapping =
        TableMapping.forClass(Terminal.class);

    for (TableMapping from: mapping.allMappings()) {
      for (TableMapping.DbField dbField: from.getFields()) {
        if (!dbField.getReferencedClasses().contains(Terminal.class)) continue;
        // Only non-null references are redirected, so nullable columns that pointed at no terminal
        // stay null. This must run before the other terminals are deleted.
        String sql = "update "+from.getTableName()+" set "+dbField.getColumnName()+"="+theTerminal.f_id+
            " where "+dbField.getColumnName()+" is not null";
        System.out.println(sql);
        session.execute(sql);
      }
    }

    session.execute("delete from gs_terminal where f_id<>"+theTerminal.f_id);

    theTerminal.trm_name = "デフォルト";
    theTerminal.write(null);

    RegiReport.Store rrStore = session.getStore(RegiReport.class);
    rrStore.clear(null);

    SalesTerminalSum.Store sumStore = session.getStore(SalesTerminalSum.class);
    sumStore.clear(null);

    session.commit(null);

  }
}
