/*
 * An abstract one-column selection grid. The constructor declares a panel item holding a Grid
 * bound to the grid field. setup makes whole rows selectable, defines one column that reads
 * labels, then calls loadItems and sizes the grid to labels.length. getSelection maps the selected
 * row back into objects by the same index.
 */
package com.cm55.gs.swt.table;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.PanelItem;
import com.cm55.ui.column.Column;
import com.cm55.util.Bindable;

/**
 * 一つを選ぶための表。attachされた時に{@link #loadItems()}が{@link #objects}と、同じ順の{@link #labels}を設定し、
 * 表はlabelsを見出しtitleのカラムに並べる。
 */
public abstract class SelectTable<T> extends BaseEditor {

  /** 選択肢 */
  protected T[] objects;

  /** 各選択肢の表示文字列 */
  protected String[] labels;

  @Bindable public Grid grid;

  protected final String title;

  public SelectTable(String title) {
    this.title = title;
    panelItem = new PanelItem(this, new ComponentRef("grid", Grid.class));
  }

  /** objectsとlabelsを設定する */
  protected abstract void loadItems();

  @Override
  protected void setup() {
    grid.setRowSelect(true);
    grid.setColumns(new Column[] {
      new Column(title, null) {
        @Override
        protected String getText(int row) {
          // labels is looked up at each getText call, not captured here, so the column can be
          // defined before loadItems fills it.
          return labels[row];
        }
      }
    });
    // loadItems must set a non-null labels, and an objects array at least as long, before the next
    // line reads labels.length.
    loadItems();
    grid.setRowCount(labels.length);
  }

  /** 選択されている選択肢。無ければnull */
  public T getSelection() {
    int row = grid.getSelectedRow();
    return row < 0 ? null : objects[row];
  }
}
