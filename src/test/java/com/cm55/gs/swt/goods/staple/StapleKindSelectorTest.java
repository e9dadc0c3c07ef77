/*
 * Checks the popup that picks a staple kind. Its tree lists kinds by their order value, and the
 * popup closes on Esc or on a click outside without calling back. A default selection on a row
 * closes it and hands that record to the callback. The popup is reopened with `open` before each
 * case, and its visibility is read from the tree's own shell.
 */
package com.cm55.gs.swt.goods.staple;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.orm.Database;
import com.cm55.gs.orm.DbSession;

class StapleKindSelectorTest {

  @Test
  void listsKindsInOrderAndHandsThePickedRecordToTheCallback() {
    // A database name unique to this test keeps its rows apart from the other in-memory databases.
    DbSession session = new Database("jdbc:h2:mem:goodsselStapleSelector;DB_CLOSE_DELAY=-1").openSession();
    StapleKindRecord.StapleKindStore store = session.getStore(StapleKindRecord.class);
    for (String name: new String[] {"季節", "定番"}) {
      StapleKindRecord rec = store.create();
      rec.stk_name = name;
      // 季節 is inserted first but gets order 1 and 定番 gets 0, so the list must follow the order
      // value, not insertion.
      rec.stk_order = name.equals("定番") ? 0 : 1;
      rec.insert(null);
    }
    Shell shell = new Shell(Display.getDefault());
    try {
      // The button anchors the popup and also serves as the outside target for the mouse-down that
      // should close it.
      Button button = new Button(shell, SWT.PUSH);
      shell.open();
      StapleKindSelector selector = new StapleKindSelector(shell, session);
      Tree list = selector.getListControl();
      assertEquals("定番", list.getItem(0).getText());
      assertEquals("季節", list.getItem(1).getText());

      List<StapleKindRecord> picked = new ArrayList<>();
      // Esc, or a click outside, closes the popup without calling back.
      selector.open(button, SWT.BOTTOM, picked::add);
      assertTrue(list.getShell().isVisible());
      Event esc = new Event();
      esc.detail = SWT.TRAVERSE_ESCAPE;
      // A Traverse event with TRAVERSE_ESCAPE stands for pressing Esc in the list.
      list.notifyListeners(SWT.Traverse, esc);
      assertFalse(list.getShell().isVisible());
      selector.open(button, SWT.BOTTOM, picked::add);
      // A mouse-down on a control outside the popup counts as a click outside.
      button.notifyListeners(SWT.MouseDown, new Event());
      assertFalse(list.getShell().isVisible());
      assertTrue(picked.isEmpty());

      selector.open(button, SWT.BOTTOM, picked::add);
      list.setSelection(list.getItem(1));
      // DefaultSelection, as sent by double-click or Enter, picks the selected row 季節 and closes
      // the popup.
      list.notifyListeners(SWT.DefaultSelection, new Event());
      assertFalse(list.getShell().isVisible());
      assertEquals(1, picked.size());
      assertEquals("季節", picked.get(0).stk_name);
    } finally {
      shell.dispose();
    }
  }
}
