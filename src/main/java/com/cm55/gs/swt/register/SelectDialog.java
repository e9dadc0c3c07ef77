/*
 * Opens a DialogFrame with a single-selection list of labels and returns the value at the chosen
 * index, or null when cancelled.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

import com.cm55.gs.orm.DbSession;

/**
 * レジの選択のダイアログ。一覧から一つを選ぶ。
 */
public class SelectDialog {

  /** labelsを並べ、選ばれた位置のvaluesの値を返す。選ばずに閉じればnull */
  public static <T> T select(Control parent, String title, String[] labels, T[] values, Font font, DbSession session) {
    DialogFrame frame = new DialogFrame(parent, title, "選択してください", session);
    List list = new List(frame.body, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    list.setItems(labels);
    list.select(0);
    list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // A double-click or Enter in the list counts as OK.
    list.addListener(SWT.DefaultSelection, e -> frame.finish(0));
    frame.handleKeys(list);
    // Starts at 0 to match the preselected first item, because a programmatic select fires no
    // Selection event.
    int[] index = {0};
    list.addListener(SWT.Selection, e -> index[0] = list.getSelectionIndex());
    // getSelectionIndex gives -1 when nothing is selected, and that case returns null.
    if (frame.open(font, "OK", "キャンセル") != 0 || index[0] < 0) return null;
    return values[index[0]];
  }
}
