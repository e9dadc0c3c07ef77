/*
 * Shows goods rows in a grid whose columns follow the column set chosen in the embedded column
 * panel. When that panel reports a new column array, the grid columns are rebuilt, and each cell
 * reads its text from the handler's current rows through the matching column. The handler's sort
 * is wrapped so that the grid redraws after sorting. The handler is created in setup, and the cell
 * lambdas and the sort wrapper both read it.
 */
package com.cm55.gs.swt.goods;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.bl.goods.GoodsColumnHandler;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.gui.varcol.VarColArray;
import com.cm55.gs.gui.varcol.VarColumn;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.nodepanel.VarColumnPanel;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.PanelItem;
import com.cm55.ui.column.Column;
import com.cm55.util.Bindable;
import com.cm55.util.Criteria;
import com.cm55.util.EventHandler;

/**
 * 列設定：商品一覧を、選んだ列設定の列で表示し、列で並べ替える。
 */
public class GoodsColumnPanel extends BaseEditor {

  @Bindable public Grid grid;

  final VarColumnPanel columnPanel = new VarColumnPanel(true);
  private GoodsColumnHandler handler;

  public GoodsColumnPanel() {
    addChild(columnPanel);
    panelItem = new PanelItem(this, new BorderItem.Vertical(columnPanel.getLayoutItem(), new ComponentRef("grid", Grid.class), null));
  }

  @Override
  protected void setup() {
    grid.setRowSelect(true);
    columnPanel.addListener(VarColumnPanel.ArrayChangedEvent.class, this);
    // Cells read handler.getRows() when they are painted, so after a sort the grid only needs a
    // redraw, not new columns or a new row count.
    handler = new GoodsColumnHandler(session) {
      @Override
      public boolean sort(Criteria criteria, VarColumn<?, ?>[] columns) {
        boolean done = super.sort(criteria, columns);
        grid.redraw();
        return done;
      }
    };
    columnPanel.setHandler(handler);
  }

  @EventHandler
  void arrayChanged(VarColumnPanel.ArrayChangedEvent event) {
    final VarColArray array = event.array;
    Column[] columns = new Column[array.size()];
    for (int i = 0; i < columns.length; i++) {
      @SuppressWarnings("unchecked")
      final VarColumn<GoodsRecord, ?> column = (VarColumn<GoodsRecord, ?>)array.get(i);
      // Each cell is looked up by row index when it is painted. The columns therefore stay valid
      // as long as the row count set below matches the handler's row list.
      columns[i] = new Column(column.getLabel(array.getFormatter()), null) {
        @Override
        protected String getText(int row) {
          return column.getText(handler.getRows().get(row), array.getFormatter());
        }
      };
    }
    grid.setColumns(columns);
    grid.setRowCount(handler.getRows().size());
  }

  public static void open(Control control, DbSession session) {
    new EditorOpener<GoodsColumnPanel>(control, "列設定", new GoodsColumnPanel()).open(session);
  }
}
