/*
 * Fills the selector's list with one entry per label and gives each entry its position as its
 * value, so choosing the third label yields 2.
 */
package com.cm55.gs.swt.popup;

import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.swt.select.PopupSelector;

/**
 * 文字列の一覧から一つを選ぶポップアップ。選ばれた位置を渡す。
 */
public class ListSelector extends PopupSelector<Integer> {

  public ListSelector(Shell parent, String[] labels) {
    super(parent);
    Integer[] indexes = new Integer[labels.length];
    for (int i = 0; i < indexes.length; i++) indexes[i] = i;
    setItems(getListControl(), indexes, labels);
  }
}
