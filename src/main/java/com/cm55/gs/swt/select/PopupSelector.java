/*
 * A reusable pick-one popup: a borderless, always-on-top child shell holds a single-selection
 * Tree. open works out a screen location; show sizes the shell to the list, stores the callback
 * and adds a display-wide MouseDown filter. A left click on an item or a default selection goes
 * through pick, while Escape or a mouse-down outside this shell goes through hide. hide only
 * clears the callback, removes the filter and makes the shell invisible, so the same popup can be
 * opened again. Disposal removes the filter once more and then calls onDispose.
 */
package com.cm55.gs.swt.select;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 項目を一つ選ぶポップアップ。項目は{@link #getListControl()}の一覧に{@link #setItems}で置く。
 * 開いた後、項目のクリックかEnterで閉じて{@link ItemCallback#selected}にその項目を渡す。
 * Escやポップアップの外のクリックでは何も渡さずに閉じる。何度でも開ける。親のシェルと共に破棄される。
 */
public class PopupSelector<T> {

  /** 選ばれた項目を受け取る */
  public interface ItemCallback<T> {
    void selected(T item);
  }

  /** 一覧の最大の表示行数 */
  private static final int MAX_ROWS = 15;

  private final Shell shell;

  private final Tree list;

  /** 開いている間の受け取り手 */
  private ItemCallback<T> callback;

  /** 開いている間、ポップアップの外のクリックで閉じる */
  private final Listener outsideClick;

  public PopupSelector(Shell parent) {
    shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP);
    shell.setLayout(new FillLayout());
    outsideClick = e -> {
      // The filter sees every MouseDown on the display. A widget that is not a Control, or a
      // Control in another shell, counts as outside and closes the popup; clicks inside this shell
      // are left to the tree listeners.
      if (!(e.widget instanceof Control) || ((Control)e.widget).getShell() != shell) hide();
    };
    list = new Tree(shell, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
    list.addListener(SWT.MouseUp, e -> {
      TreeItem item = list.getItem(new Point(e.x, e.y));
      // Only button 1 picks, and only when the release point hits an item, so clicking empty space
      // below the last row does nothing.
      if (e.button == 1 && item != null) pick(item);
    });
    list.addListener(SWT.DefaultSelection, e -> {
      if (list.getSelectionCount() > 0) pick(list.getSelection()[0]);
    });
    list.addListener(SWT.Traverse, e -> {
      if (e.detail == SWT.TRAVERSE_ESCAPE) {
        // Cancelling the traversal keeps SWT from doing its own Escape handling; the popup is
        // hidden instead of being closed, so it stays reusable.
        e.doit = false;
        hide();
      }
    });
    shell.addListener(SWT.Dispose, e -> {
      // The filter lives on the display, which outlives this shell, so it must be removed here in
      // case the popup is disposed while still open.
      shell.getDisplay().removeFilter(SWT.MouseDown, outsideClick);
      onDispose();
    });
  }

  /** 項目がitems、その表示がlabels */
  public PopupSelector(Shell parent, T[] items, String[] labels) {
    this(parent);
    // labels is read by the same index as items, so it must be at least as long.
    setItems(list, items, labels);
  }

  /** 項目の一覧 */
  public Tree getListControl() {
    return list;
  }

  /** listの項目をitemsにする。labels[i]がitems[i]の表示 */
  protected void setItems(Tree list, T[] items, String[] labels) {
    // Existing rows are cleared first, so calling this again replaces the list rather than
    // appending to it.
    list.removeAll();
    for (int i = 0; i < items.length; i++) {
      TreeItem item = new TreeItem(list, SWT.NONE);
      item.setText(labels[i]);
      item.setData(items[i]);
    }
  }

  /** 項目の一覧の根（一覧そのもの） */
  protected Tree getRootNode() {
    return list;
  }

  /** rootにitemsを加える。表示は各項目の文字列 */
  protected void addItems(Tree root, T[] items) {
    for (T item: items) {
      TreeItem treeItem = new TreeItem(root, SWT.NONE);
      // String.valueOf turns a null item into the text "null" instead of throwing.
      treeItem.setText(String.valueOf(item));
      treeItem.setData(item);
    }
  }

  /** controlの中の位置atに開く */
  public void open(Control control, Point at, ItemCallback<T> callback) {
    show(control.toDisplay(at), callback);
  }

  /** controlの下（SWT.BOTTOM）に開く */
  public void open(Control control, int style, ItemCallback<T> callback) {
    // The point (0, height) in control coordinates is the control's bottom-left corner; toDisplay
    // turns it into screen coordinates for the shell.
    show(control.toDisplay(0, control.getSize().y), callback);
  }

  private void show(Point location, ItemCallback<T> callback) {
    this.callback = callback;
    Point size = list.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    int maxHeight = list.getItemHeight() * MAX_ROWS;
    // Caps the height at MAX_ROWS rows; for example, with an item height of 20 a list of 40 items
    // is shown 300 pixels tall with a scrollbar.
    if (size.y > maxHeight) size.y = maxHeight;
    // computeTrim turns the wanted client size into the outer shell size, including any border.
    Rectangle trim = shell.computeTrim(0, 0, size.x, size.y);
    shell.setBounds(location.x, location.y, trim.width, trim.height);
    // Clearing the selection makes each opening start with no row highlighted from an earlier
    // pick.
    list.deselectAll();
    shell.open();
    list.setFocus();
    // Added on each show and removed by hide or on dispose, so the outside-click check is active
    // while the popup is shown.
    shell.getDisplay().addFilter(SWT.MouseDown, outsideClick);
  }

  private void pick(TreeItem item) {
    // The callback is copied before hide nulls the field, so it can still be delivered; it then
    // runs with the popup already hidden and may open it again.
    ItemCallback<T> cb = callback;
    hide();
    @SuppressWarnings("unchecked")
    T picked = (T)item.getData();
    if (cb != null) cb.selected(picked);
  }

  private void hide() {
    callback = null;
    // A disposed shell's display can no longer be reached, so only the callback is cleared in that
    // case.
    if (shell.isDisposed()) return;
    shell.getDisplay().removeFilter(SWT.MouseDown, outsideClick);
    shell.setVisible(false);
  }

  /** ポップアップが破棄される時の処理 */
  protected void onDispose() {
  }
}
