/*
 * Generic list editor that puts a grid beside buttons for new, edit, delete, up and down, all
 * working on an in-memory list of items. Subclasses supply the columns and three hooks that decide
 * whether a change is kept: createData, updateData and removeData. Each handler acts on the
 * selected row, changes items, then resizes or redraws the grid and reselects the affected row.
 * reset recomputes which buttons are enabled after every selection event and every new list.
 */
package com.cm55.gs.swt.goods.staple;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.VerticalLayout;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.util.Bindable;
import com.cm55.util.Handler;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * リストを編集するためのエディタです。
 */
public abstract class ListEditPanel<T> extends BaseEditor {

  private static final Log log = LogFactory.getLog(ListEditPanel.class);

  /**
   * Grid row n shows items.get(n); subclass columns read their cells from here.
   */
  protected ArrayList<T> items = new ArrayList<>();

  @Bindable public Grid listGrid;

  @Bindable public Button editButton;

  @Bindable public Button deleteButton;

  @Bindable public Button upButton;

  @Bindable public Button downButton;

  public ListEditPanel() {

    // The two button groups are separated by a spacer; each button is wired to its handler by
    // name.
    LayoutItem buttonsItem = new VerticalLayout(new LayoutItem[] {
      new ButtonItem(null, "新規", "newData"),
      new ButtonItem("editButton", "編集", "edit"),
      new ButtonItem("deleteButton", "削除", "delete"),
      new SpacerItem(null,""),
      new ButtonItem("upButton", "上へ", "upData"),
      new ButtonItem("downButton", "下へ", "downData")
    });

    panelItem = new PanelItem(
      this,
      new BorderItem.Horizontal(
        null, 
        new ComponentRef("listGrid", Grid.class), 
        buttonsItem
      )
    );
  }

  @Override
  protected void setup() {
    listGrid.setRowSelect(true);
    listGrid.addListener(RowSelectionEvent.class, this, "listSelection");
  }

  /**
   * Every button is disabled first, then re-enabled from the selection. Up needs a row above and
   * down needs a row below, e.g. with 3 items and row 2 selected, up is on and down is off.
   */
  protected void reset() {
    editButton.setEnabled(false);
    deleteButton.setEnabled(false);
    upButton.setEnabled(false);
    downButton.setEnabled(false);

    // A null or empty list leaves every button except New disabled.
    if (items == null || items.size() == 0) return;

    int row = listGrid.getSelectedRow();
    editButton.setEnabled(row >= 0);
    deleteButton.setEnabled(row >= 0);
    upButton.setEnabled(row > 0);
    downButton.setEnabled(row >= 0 && row < items.size() - 1);
  }

  public void setItems(final T[] items) {
    // Arrays.asList returns a fixed-size list, so the copy into an ArrayList is what lets add and
    // remove work.
    setItemList(new ArrayList<T>(Arrays.asList(items)));
  }

  public void setItemList(ArrayList<T> items) {
    // The list is kept by reference, so later edits change the caller's list and getItems returns
    // that same list.
    this.items = items;
    if (items == null) {
      listGrid.setRowCount(0);
    } else {
      listGrid.setRowCount(items.size());
    }
    reset();
  }

  public ArrayList<T> getItems() {
    return items;
  }

  @Handler public void listSelection(RowSelectionEvent e) {
    reset();
  }

  @Handler public void newData(SelectionEvent e) {

    T data = createData();
    // A null result means the subclass declined or the user cancelled, so nothing is added.
    if (data == null) return;

    items.add(data);
    listGrid.setRowCount(items.size());
    // The new item goes at the end and becomes the selection.
    listGrid.setSelection(items.size() - 1, 0);
  }

  protected abstract T createData();

  @Handler public void edit(SelectionEvent e) {
    int row = listGrid.getSelectedRow();
    if (row < 0) return;

    // Only a true result from updateData repaints the row.
    if (updateData(items.get(row))) {
      listGrid.redrawRow(row);
    }
  }

  protected abstract boolean updateData(T data);

  @Handler public void delete(SelectionEvent e) {
    int row = listGrid.getSelectedRow();
    if (row < 0) return;

    // The item stays in the list unless removeData reports success.
    if (!removeData(items.get(row))) return;

    items.remove(row);
    // After removing the last row, the selection moves to the new last row, e.g. deleting row 2 of
    // 3 selects row 1. Removing the only item leaves row at -1, so nothing is selected.
    if (row >= items.size()) row--;
    listGrid.setRowCount(items.size());
    listGrid.setSelection(row, 0);
  }

  protected abstract boolean removeData(T data);

  @Handler public void upData(SelectionEvent e) {
    int row = listGrid.getSelectedRow();
    if (row < 1) return;
    // Moves the item by removing it and reinserting it one place earlier, e.g. row 2 becomes row
    // 1.
    T data = items.remove(row);
    items.add(row - 1, data);
    listGrid.redraw();
    listGrid.setSelection(row - 1, 0);
  }

  @Handler public void downData(SelectionEvent e) {
    int row = listGrid.getSelectedRow();
    if (row < 0) return;
    // The last row cannot move down.
    if (items.size() - 1 <= row) return;
    T data = items.remove(row);
    items.add(row + 1, data);
    listGrid.redraw();
    listGrid.setSelection(row + 1, 0);
  }
}
