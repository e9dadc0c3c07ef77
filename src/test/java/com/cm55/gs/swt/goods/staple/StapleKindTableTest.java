/*
 * Checks that the kind table, once bound into a shell and attached to a session, lists kinds by
 * name in order-value sequence and returns the selected row's record. Binding builds the widgets
 * from the table's layout, and attaching loads the rows.
 */
package com.cm55.gs.swt.goods.staple;

import static com.cm55.ui.SwtDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;

class StapleKindTableTest {

  @Test
  void listsKindsByNameInOrderForChoosing() {
    DbSession session = new Database("jdbc:h2:mem:uiStapleTable;DB_CLOSE_DELAY=-1").openSession();
    StapleKindRecord.StapleKindStore store = session.getStore(StapleKindRecord.class);
    for (String name: new String[] {"季節", "定番"}) {
      StapleKindRecord rec = store.create();
      rec.stk_name = name;
      // 定番 gets order 0 although 季節 is inserted first, so the expected rows show the table sorts
      // by order.
      rec.stk_order = name.equals("定番") ? 0 : 1;
      rec.insert(null);
    }
    Shell shell = new Shell(Display.getDefault());
    try {
      StapleKindTable table = new StapleKindTable("定番区分");
      new PanelBinder().bind(shell, table, new ViewHolder(table.getLayoutItem()));
      table.attach(session, shell);
      assertEquals(List.of("定番", "季節"), rows(shell));
      // Selecting row 1 must make `getSelection` return the 季節 record.
      select(shell, 1);
      assertEquals("季節", table.getSelection().stk_name);
    } finally {
      shell.dispose();
    }
  }
}
