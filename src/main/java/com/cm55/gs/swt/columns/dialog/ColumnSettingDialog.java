/*
 * Modal dialog for editing a VarColArray. open fills a working column list from copy() of each
 * input column, sets the title and both lists, packs the shell and blocks until it closes. Buttons
 * bound by method name (add, remove, up, down, order) change the working list and call showColumns
 * to refresh it and reselect a row. ok builds result with input.array.copy from the edited title
 * and columns, then closes. Otherwise result stays null.
 */
package com.cm55.gs.swt.columns.dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.cm55.gs.gui.varcol.ColumnFormatter;
import com.cm55.gs.gui.varcol.VarColArray;
import com.cm55.gs.gui.varcol.VarColumn;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.GridLayout;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.ListBox;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.TextItem;
import com.cm55.ui.VerticalLayout;
import com.cm55.ui.ViewHolder;
import com.cm55.util.Bindable;
import com.cm55.window.Window;

/**
 * 列設定の名称と表示列（順序と降順）を編集するダイアログ。OKなら同じIDの新しい列設定を返す。
 */
public class ColumnSettingDialog extends BaseWindow {

  @Bindable public Text titleText;
  @Bindable public ListBox columnList;
  @Bindable public ListBox choiceList;

  /**
   * Working list that the buttons edit; open fills it and ok reads it in list order.
   */
  private final List<VarColumn<?, ?>> columns = new ArrayList<VarColumn<?, ?>>();
  private ColumnSettingInput input;
  private ColumnFormatter formatter;
  private VarColArray result;

  public ColumnSettingDialog(Shell parent, String title) {
    super(parent, title, Window.Modality.PRIMARY_MODAL, true);
    addButton("閉じる", this::close);
    // Each ButtonItem's third string names the method in this class that the button runs.
    new PanelBinder().bind(content, this, new ViewHolder(new VerticalLayout(
      new GridLayout(new LayoutItem[] { new SpacerItem(null, "設定名"), new TextItem("titleText", 20) }),
      new BorderItem.Horizontal(
        new LabeledItem(null, "表示列", new ComponentRef("columnList", ListBox.class)),
        new VerticalLayout(
          new ButtonItem(null, "← 追加", "add"), new ButtonItem(null, "除く", "remove"),
          new ButtonItem(null, "上へ", "up"), new ButtonItem(null, "下へ", "down"), new ButtonItem(null, "昇順/降順", "order")),
        new LabeledItem(null, "列の候補", new ComponentRef("choiceList", ListBox.class))))));
    // moveAbove(null) puts OK first among the row's children, so it shows to the left of 閉じる,
    // which was added earlier.
    addButton("OK", this::ok).moveAbove(null);
  }

  /** 閉じられるまで戻らない。キャンセルならnull */
  public VarColArray open(DbSession session, ColumnSettingInput input) {
    this.input = input;
    formatter = new ColumnFormatter(session);
    // Candidate labels are built in input.choices order, so a choiceList index can be used
    // directly as an index into choices.
    for (VarColumn<?, ?> column: input.array.getColumns()) columns.add(column.copy());
    titleText.setText(input.array.getTitle());
    String[] labels = new String[input.choices.length];
    for (int i = 0; i < labels.length; i++) labels[i] = input.choices[i].getLabel(formatter);
    choiceList.setItems(labels);
    // -1 leaves no row selected.
    showColumns(-1);
    // Packs to the natural size before opening. Because the dialog is resizable, open does not
    // lock this size.
    shell.pack();
    open();
    // Reached only after the dialog closes, so result holds the ok value or null.
    return result;
  }

  private void showColumns(int selection) {
    String[] labels = new String[columns.size()];
    for (int i = 0; i < labels.length; i++) {
      // A descending column gets the (降順) suffix, so order() shows up as a change of label.
      labels[i] = columns.get(i).getLabel(formatter) + (columns.get(i).isDescending() ? "(降順)" : "");
    }
    columnList.setItems(labels);
    columnList.select(selection);
  }

  void add() {
    int index = choiceList.getSelectionIndex();
    if (index < 0) return;
    // Appends copy() of the candidate at the end and selects it; the same candidate can be added
    // more than once.
    columns.add(input.choices[index].copy());
    showColumns(columns.size() - 1);
  }

  void remove() {
    int index = columnList.getSelectionIndex();
    if (index < 0) return;
    columns.remove(index);
    // Keeps the selection at the same position, or at the new last row. Removing index 2 of 3
    // selects 1; removing the only column gives -1, so nothing is selected.
    showColumns(Math.min(index, columns.size() - 1));
  }

  void up() {
    move(-1);
  }

  void down() {
    move(1);
  }

  private void move(int by) {
    int index = columnList.getSelectionIndex();
    // Ignores moves past either end, such as up at row 0 or down at the last row.
    if (index < 0 || index + by < 0 || index + by >= columns.size()) return;
    Collections.swap(columns, index, index + by);
    showColumns(index + by);
  }

  void order() {
    int index = columnList.getSelectionIndex();
    if (index < 0) return;
    columns.get(index).setDescending(!columns.get(index).isDescending());
    showColumns(index);
  }

  void ok() {
    // Takes the title from the text field and the columns in the list's current order.
    result = input.array.copy(titleText.getText(), columns.toArray(new VarColumn<?, ?>[0]));
    close();
  }
}
