/*
 * Shows the first goods id of the goods store's current selection in a record panel inside a
 * modeless window. After open registers a store listener, the window keeps following later
 * selection changes.
 */
package com.cm55.gs.swt.goods.common;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordSelection;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.editor.RecordPanel;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;

/**
 * 商品の選択に従って、選択された最初の商品をパネルに表示するウィンドウ（モードレス）。
 */
public class GoodsEditorWindow extends BaseWindow {

  protected final RecordPanel<GoodsRecord> panel;

  public GoodsEditorWindow(Control parent, String title, RecordPanel<GoodsRecord> panel) {
    super(parent, title, null, true);
    addButton("閉じる", this::close);
    this.panel = panel;
    new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
  }

  /** 現在の商品選択を表示して開き、以後は選択に従う */
  public void open(DbSession session) {
    panel.attach(session, shell);
    GoodsRecord.Store store = session.getStore(GoodsRecord.class);
    // The listener method is named by a string that matches selectionChanged below, so renaming
    // one means renaming the other.
    store.addListener(RecordSelection.class, this, "selectionChanged");
    selectionChanged(store.getSelection());
    shell.setSize(900, 500);
    open();
  }

  private void selectionChanged(RecordSelection<GoodsRecord> selection) {
    // Skips selection events that arrive after the window has closed and its shell is disposed.
    if (shell.isDisposed()) return;
    // A null or empty selection clears the panel; otherwise the first id in the set's iteration
    // order is shown.
    panel.setRecord(selection == null || selection.getIds().isEmpty() ? null : selection.getIds().iterator().next());
  }
}
