/*
 * Edits the list of StapleKindRecord rows in a window. The inner ListEditPanel subclass writes
 * each new, renamed or deleted record to the database at once. The list order is saved only by
 * flush, which runs when the window closes and stores each record's position in stk_order. open
 * shows nothing when ConfirmDialogs.confirmEdit returns false.
 */
package com.cm55.gs.swt.goods.staple;

import com.cm55.gs.db.goods.StapleKindRecord;
import com.cm55.gs.db.goods.StapleKindRecord.StapleKindStore;
import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.OrmException;
import com.cm55.gs.swt.ConfirmDialogs;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.Dialogs;
import com.cm55.ui.InputDialog;
import com.cm55.ui.PanelItem;
import com.cm55.ui.column.Column;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import org.eclipse.swt.widgets.Control;

public class StapleKindPanel extends BaseEditor {

  private static final Logger log = LoggerFactory.getLogger(StapleKindPanel.class);

  /**
   * 定番区分を設定するためのエディタです。
   */
  private class StapleKindEditor extends ListEditPanel<StapleKindRecord> {

    @Override
    protected void setup() {
      super.setup();

      listGrid.setColumns(new Column[] {
        new Column("名称", null) {
          @Override
          protected String getText(int row) {
            return items.get(row).stk_name;
          }
        }
      });
    }

    @Override
    protected StapleKindRecord createData() {

      // A null name means the prompt was cancelled, so no record is created.
      String name = InputDialog.prompt(getShell(), "新規定番区分", "新しい定番区分の名称を入力してください", null);
      if (name == null) return null;

      StapleKindRecord rec = store.create();
      rec.stk_name = name;
      // The record is inserted at once; its stk_order is assigned later by flush.
      rec.insert(null);
      return rec;
    }

    @Override
    protected boolean updateData(StapleKindRecord data) {
      String s = InputDialog.prompt(getShell(), "定番区分編集", "定番区分の名称を変更します", data.stk_name);
      if (s == null) return false;
      // The old name is kept so it can be restored if the write fails, leaving the row unchanged
      // and not redrawn.
      String old = data.stk_name;
      data.stk_name = s;
      try {
        data.write(null);
      } catch (OrmException e) {
        data.stk_name = old;
        Dialogs.showError(getShell(), "変更できません");
        return false;
      }
      return true;
    }

    @Override
    protected boolean removeData(StapleKindRecord data) {

      {
        // The message warns that a kind already in use cannot be deleted; answering no keeps the
        // row.
        boolean yes = Dialogs.confirm(
          getShell(),
          "この定番区分を削除します。\n※既に使用されているときは削除できません"
        );
        if (!yes) return false;
      }

      try {
        // Any exception from delete shows an error and keeps the row in the list.
        data.delete(null);
        return true;
      } catch (Exception e) {
        Dialogs.showError(getShell(), "削除できません");
        return false;
      }
    }

  }

  private StapleKindEditor editor;

  private StapleKindStore store;

  @Override protected HelpLocation getHelpLocation() {return new HelpLocation("window/goods/StapleKind.html");}


  public StapleKindPanel() {

    addChild(editor = new StapleKindEditor());

    panelItem = new PanelItem(this, editor.getLayoutItem());
  }

  @Override
  protected void setup() {
    store = session.getStore(StapleKindRecord.class);
    // The editor starts with the records in the order findAll returns them.
    editor.setItems(store.findAll(null));
  }

  public void flush() {
    try {
      // Positions are numbered from 0 in the current list order, so three rows get 0, 1 and 2, and
      // every record is rewritten. A failed write ends the loop with one error dialog, and records
      // written before it keep their new order.
      int order = 0;
      for (StapleKindRecord rec: editor.getItems()) {
        rec.stk_order = order++;
        rec.write(null);
      }
    } catch (OrmException e) {
      Dialogs.showError(getShell(), "書き込めません");
    }
  }

  /**
   * 定番区分を設定するウィンドウです。
   */
  private static class StapleKindWindow extends EditorOpener<StapleKindPanel> {

    public StapleKindWindow(Control parent) {
      super(parent, "定番区分", new StapleKindPanel());
    }

    @Override
    protected void onClose() {
      // Closing the window is what saves the order set with the up and down buttons.
      panel.flush();
    }

  }

  public static void open(Control control, DbSession session) {
    // Nothing opens when the edit confirmation returns false.
    if (!ConfirmDialogs.confirmEdit(control, session, StapleKindRecord.class)) return;
    new StapleKindWindow(control).open(session);
  }

}
