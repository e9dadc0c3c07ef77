/*
 * Searches goods with one text field and lists the results in a grid that has a toggleable mark
 * column. The static open method and the nested Selector run a modal SelectorWindow that hosts
 * this panel and returns the chosen goods. The choice is every marked row in ascending row order,
 * or the grid's selected row when nothing is marked. Row indexes into found are the shared key
 * between the grid, the marks and getSelected, so each new search clears the marks. The goods
 * picked through open become the goods store's selection, recorded under this class.
 */
package com.cm55.gs.swt.goods;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.TextItem;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.MarkColumn;
import com.cm55.ui.column.NumberColumn;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.util.Bindable;
import com.cm55.util.Handler;
import com.cm55.window.Window;

/**
 * 商品選択。コード、JANコード、名称か読みで商品を探し、選ぶ。
 * 選ぶのは「選択」欄に印を付けた商品、印が無ければ選択行の商品。
 */
public class GoodsSelection extends BaseEditor {

  @Bindable public Text searchText;

  @Bindable public Grid grid;

  /** 見つかった商品 */
  private GoodsRecord[] found = new GoodsRecord[0];

  /** 印を付けた行 */
  private final Set<Integer> marked = new TreeSet<>();

  public GoodsSelection() {
    panelItem = new PanelItem(this, new BorderItem.Vertical(
      new GroupLayout(new SpacerItem(null, "コード・名称・読み"), new TextItem("searchText", 20),
        new ButtonItem(null, "検索", "search")),
      new ComponentRef("grid", Grid.class),
      null
    ));
  }

  @Override
  protected void setup() {
    // Pressing Enter in the search field (default selection) searches, just like the button.
    searchText.addListener(SWT.DefaultSelection, e -> search());
    grid.setRowSelect(true);
    grid.setColumns(new Column[] {
      new MarkColumn("選択", "選択") {
        @Override protected String getText(int row) { return marked.contains(row) ? "○" : ""; }
        @Override protected boolean isEditable(int row) { return true; }
        @Override protected void edit(int row) {
          // This toggles the mark: remove returns false when the row was not marked, so the row is
          // added instead.
          if (!marked.remove(row)) marked.add(row);
          redrawRow(row);
        }
      },
      new NumberColumn("コード", "0123456789") {
        @Override protected Number getNumber(int row) { return found[row].gds_code; }
      },
      new Column("商品名", null) {
        @Override protected String getText(int row) { return found[row].getDisplayName(); }
      },
      new Column("読み", null) {
        @Override protected String getText(int row) { return found[row].gds_yomi; }
      },
      new RightAlignedColumn("JAN", "012345678901234") {
        @Override protected String getText(int row) { return found[row].getJan(); }
      }
    });
  }

  @Handler
  void search() {
    GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
    // Whitespace around the query is trimmed before the store searches.
    found = goodsStore.search(searchText.getText().trim());
    // Marks are row indexes into the previous result, so they must be cleared whenever found is
    // replaced.
    marked.clear();
    grid.setRowCount(found.length);
  }

  /** 選ばれた商品 */
  GoodsRecord[] getSelected() {
    List<GoodsRecord> list = new ArrayList<>();
    // TreeSet iteration yields marked rows in ascending order. For example, rows marked 5 then 2
    // give goods from row 2 first, then row 5.
    for (int row: marked) list.add(found[row]);
    // A selected row below zero means no row is selected, so the result can be an empty array.
    if (list.isEmpty() && grid.getSelectedRow() >= 0) list.add(found[grid.getSelectedRow()]);
    return list.toArray(new GoodsRecord[0]);
  }

  /** 主ウィンドウから開く。選んだ商品を商品選択にする */
  public static void open(Control control, DbSession session) {
    List<GoodsRecord> picked = new ArrayList<>();
    new Selector() {
      @Override
      protected void selected(GoodsRecord goods) {
        picked.add(goods);
      }
    }.open(control.getShell(), session, null);
    // If nothing was chosen (window closed, or chosen with no rows), the store's selection is left
    // unchanged.
    if (picked.isEmpty()) return;
    GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
    goodsStore.select(GoodsSelection.class, picked.toArray(new GoodsRecord[0]));
  }

  /** 商品選択のダイアログを開き、選ばれた商品を（一つずつ）受け取る */
  public static abstract class Selector {

    protected abstract void selected(GoodsRecord goods);

    /** ダイアログを開き、閉じられるまで戻らない。fontがあればダイアログの文字に使う */
    public void open(Shell shell, DbSession session, Font font) {
      // Calls selected once per chosen goods, in the order getSelected returned them. Closing
      // without choosing calls it zero times.
      for (GoodsRecord goods: new SelectorWindow(shell).pick(session, font)) selected(goods);
    }
  }

  private static class SelectorWindow extends BaseWindow {

    private final GoodsSelection panel = new GoodsSelection();

    private GoodsRecord[] picked = new GoodsRecord[0];

    SelectorWindow(Shell parent) {
      super(parent, "商品選択", Window.Modality.PRIMARY_MODAL, true);
      addButton("閉じる", this::close);
      new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
      // The choose button is added after the close button, and moveAbove(null) then moves it
      // before its siblings in child order.
      addButton("選択", () -> {
        // If the window is closed with the close button instead, picked stays empty and pick
        // returns an empty array.
        picked = panel.getSelected();
        close();
      }).moveAbove(null);
    }

    GoodsRecord[] pick(DbSession session, Font font) {
      panel.attach(session, shell);
      // The font is applied before pack so the packed size accounts for it.
      if (font != null) setFont(shell, font);
      shell.pack();
      // The shell is packed to its preferred size, then enlarged to at least 600 by 400. For
      // example, a packed 520 by 450 becomes 600 by 450.
      shell.setSize(Math.max(shell.getSize().x, 600), Math.max(shell.getSize().y, 400));
      open();
      return picked;
    }

    private static void setFont(Control control, Font font) {
      control.setFont(font);
      // Recurses through composites so that every descendant control gets the font, not only the
      // shell.
      if (control instanceof Composite) for (Control c: ((Composite)control).getChildren()) setFont(c, font);
    }
  }
}
