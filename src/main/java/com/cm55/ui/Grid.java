/*
 * Virtual SWT table whose cell texts and colours are pulled from Column objects only when a row is
 * painted, so the data lives in the columns and the grid holds just a row count. setColumns builds
 * the table columns and their widths; setRowCount, redraw and redrawRow clear rows so SWT asks for
 * them again through SetData. Clicks record the selected column and are forwarded to that column.
 * An EraseItem hook hides the selection highlight outside that column unless row select is on.
 * Selection changes are dispatched as RowSelectionEvent through a Notifier.
 */
package com.cm55.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.cm55.ui.column.Column;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.util.Notifier;

/**
 * 行数とカラムで表示する表。各セルの文字列は表示する時にカラムから得る。
 * 選択位置は行とカラム。行選択でなければ、選択行のうち選択カラムのセルだけが選択表示になる。
 * 選択行が変わると（{@link #setSelection(int, int)}でも）{@link RowSelectionEvent}を通知する。
 * セルをクリックすると、そのカラムの{@link Column#clicked}を呼ぶ。
 */
public class Grid extends Component {

  /**
   * Indexed by the alignment code from Column.getAlignment: 0 left, 1 center, 2 right. A code
   * outside 0 to 2 throws ArrayIndexOutOfBoundsException in setColumns.
   */
  private static final int[] ALIGNMENTS = { SWT.LEFT, SWT.CENTER, SWT.RIGHT };

  private Table table;
  private Column[] columns = new Column[0];
  /** カラムの見本から求めた幅 */
  private int[] widths = new int[0];
  private int rowCount;
  private boolean rowSelect;
  /**
   * Column whose cell shows as selected in the selected row. It stays -1 until a click or
   * setSelection sets it, so with row select off no cell is highlighted until then.
   */
  private int selectedColumn = -1;
  private final Notifier notifier = new Notifier();

  @Override
  protected Control createControl(Composite parent) {
    table = new Table(parent, SWT.BORDER | SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.SINGLE);
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.addListener(SWT.SetData, e -> {
      TableItem item = (TableItem)e.item;
      int row = table.indexOf(item);
      // Items outside 0 to rowCount-1 are left blank rather than passed to the columns.
      if (row < 0 || row >= rowCount) return;
      for (int i = 0; i < columns.length; i++) {
        item.setText(i, columns[i].cellText(row));
        item.setForeground(i, columns[i].getForeground(row));
        item.setBackground(i, columns[i].getBackground(row));
      }
    });
    table.addListener(SWT.MouseDown, e -> {
      TableItem item = table.getItem(new Point(e.x, e.y));
      if (item == null) return;
      for (int i = 0; i < columns.length; i++) {
        // Only a column whose cell bounds contain the click point is recorded and told of the
        // click.
        if (!item.getBounds(i).contains(e.x, e.y)) continue;
        selectedColumn = i;
        int row = table.indexOf(item);
        columns[i].clicked(row);
      }
    });
    table.addListener(SWT.Selection, e -> fireSelection());
    table.addListener(SWT.EraseItem, e -> {
      // Clearing SELECTED before drawing stops SWT from painting the selection background in this
      // cell. Without row select, only the selectedColumn cell of the selected row looks selected.
      if (!rowSelect && e.index != selectedColumn) e.detail &= ~SWT.SELECTED;
    });
    // Resizing changes the client width, so the width is spread over the free columns again.
    table.addListener(SWT.Resize, e -> fitColumns());
    return table;
  }

  /** フォーカスを得たら、それをtargetに移す（表を操作してもtargetで入力を続けられる） */
  public void setFocusTarget(Control target) {
    // Focus is handed over through asyncExec, so it runs after the current event is processed; the
    // target may be disposed by then, hence the check. Each call adds another listener.
    table.addListener(SWT.FocusIn, e -> table.getDisplay().asyncExec(() -> {
      if (!target.isDisposed()) target.setFocus();
    }));
  }

  /** 行全体を選択表示するか */
  public void setRowSelect(boolean rowSelect) {
    this.rowSelect = rowSelect;
    table.redraw();
  }

  public void setColumns(Column[] columns) {
    // Old table columns are disposed before the new ones are built, so calling this again replaces
    // the columns rather than appending to them.
    for (TableColumn tc: table.getColumns()) tc.dispose();
    this.columns = columns;
    widths = new int[columns.length];
    // Each column learns its grid and its index, which Column.getCellBounds and Column.redrawRow
    // rely on.
    for (int i = 0; i < columns.length; i++) columns[i].setGrid(this, i);
    GC gc = new GC(table);
    try {
      for (int i = 0; i < columns.length; i++) {
        Column column = columns[i];
        // A RightAlignedColumn, NumberColumn included, is always right aligned; other columns use
        // the alignment code of their row 0.
        TableColumn tc = new TableColumn(table, ALIGNMENTS[column instanceof RightAlignedColumn ? 2 : column.getAlignment(0)]);
        tc.setText(column.getTitle());
        int width = gc.textExtent(column.getTitle()).x;
        if (column.getWidthSample() != null) width = Math.max(width, gc.textExtent(column.getWidthSample()).x);
        // The width is the wider of the title and the sample text, plus 16 px. For example, a 40
        // px title and a 70 px sample give 86. The value is kept in widths for fitColumns.
        tc.setWidth(widths[i] = width + 16);
      }
    } finally {
      // The GC holds a native resource, so it is freed even if measuring throws.
      gc.dispose();
    }
    fitColumns();
    // clearAll makes SWT request every row again with the new columns.
    table.clearAll();
  }

  /** 見本の無いカラムで残りの幅を分ける */
  private void fitColumns() {
    List<TableColumn> free = new ArrayList<>();
    // rest starts at the table's visible width and loses the width of each sampled column. For
    // example, 500 minus 86 and 120 leaves 294, so two free columns get 147 each.
    int rest = table.getClientArea().width;
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getWidthSample() == null) free.add(table.getColumn(i));
      else rest -= widths[i];
    }
    // Each free column gets at least 40 px, even when rest is zero or negative. With no free
    // column the loop body never runs, so there is no division by zero.
    for (TableColumn tc: free) tc.setWidth(Math.max(rest / free.size(), 40));
  }

  public void setHeaderVisible(boolean visible) {
    table.setHeaderVisible(visible);
  }

  public void setRowCount(int count) {
    // rowCount is set before clearAll, so the SetData guard accepts the new rows.
    rowCount = count;
    table.setItemCount(count);
    table.clearAll();
  }

  /** 選択行。無ければ-1 */
  public int getSelectedRow() {
    return table.getSelectionIndex();
  }

  /** rowとcolumnを選択する。rowが負なら選択を無くす。{@link RowSelectionEvent}を通知する */
  public void setSelection(int row, int column) {
    // fireSelection is called here because SWT sends no Selection event for changes made by code,
    // so listeners also hear of programmatic changes.
    selectedColumn = column;
    if (row < 0) table.deselectAll();
    else table.setSelection(row);
    fireSelection();
  }

  /** 全行を表示し直す */
  public void redraw() {
    table.clearAll();
  }

  /** 行を表示し直す */
  public void redrawRow(int row) {
    table.clear(row);
  }

  /** rowのcolumn番目のセルの、表の中の位置 */
  public Rectangle getCellBounds(int row, int column) {
    return table.getItem(row).getBounds(column);
  }

  /** eventClassのイベントでtargetのmethodNameのメソッドを呼ぶ */
  public void addListener(Class<?> eventClass, Object target, String methodName) {
    notifier.addListener(eventClass, target, methodName);
  }

  private void fireSelection() {
    // The event carries the table's current selection index, which is -1 when nothing is selected.
    notifier.dispatch(new RowSelectionEvent(table.getSelectionIndex()));
  }
}
