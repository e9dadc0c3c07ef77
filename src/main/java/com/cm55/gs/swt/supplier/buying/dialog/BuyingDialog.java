/*
 * A read-only modal dialog for one purchase. The constructor binds a header label placed over a
 * grid into the bound fields. open fills the header from the group's supplier and delivery date,
 * loads the group's goods lines, and defines four grid columns that read those lines by row index.
 * The amount is computed from the line when shown, not read from a stored field.
 */
package com.cm55.gs.swt.supplier.buying.dialog;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.bl.supplier.BuyingParams;
import com.cm55.gs.db.supplier.BuyingGoodsRecord;
import com.cm55.gs.db.supplier.BuyingGroupRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.util.Bindable;
import com.cm55.window.Window;

/**
 * 一つの仕入（仕入先、納品日と商品行）を表示するダイアログ。
 */
public class BuyingDialog extends BaseWindow {

  @Bindable public Label headLabel;

  @Bindable public Grid grid;

  public BuyingDialog(Shell parent) {
    super(parent, "仕入", Window.Modality.PRIMARY_MODAL, true);
    addButton("閉じる", this::close);
    // PanelBinder fills the fields by the names given here, so "headLabel" and "grid" must match
    // the @Bindable fields. The null bottom slot leaves nothing below the grid.
    new PanelBinder().bind(content, this, new ViewHolder(new BorderItem.Vertical(
      new SpacerItem("headLabel", ""), new ComponentRef("grid", Grid.class), null)));
  }

  /** paramsの仕入を表示し、閉じられるまで戻らない */
  public void open(DbSession session, BuyingParams params) {
    // params must be a BuyingParams.GroupParam; any other kind makes this cast throw
    // ClassCastException.
    BuyingGroupRecord group = ((BuyingParams.GroupParam)params).group;
    headLabel.setText("仕入先：" + group.getSupplier().getCustomer().getName() + "　納品日：" + group.sbp_delivery_date);
    BuyingGoodsRecord.BuyingGoodsFinder finder = session.getStore(BuyingGoodsRecord.class);
    // The column classes below capture lines, and the row count is later set to its length, so
    // getText is only asked for valid rows.
    BuyingGoodsRecord[] lines = finder.findByGroup(group.f_id);
    grid.setColumns(new Column[] {
      new Column("商品", null) {
        @Override
        protected String getText(int row) {
          return lines[row].getGoods().getDisplayName();
        }
      },
      new RightAlignedColumn("数量", "1234567890") {
        @Override
        protected String getText(int row) {
          return lines[row].sbg_quantity.toString();
        }
      },
      new RightAlignedColumn("単価", "1234567890") {
        @Override
        protected String getText(int row) {
          return lines[row].sbg_unit_price.toString();
        }
      },
      new RightAlignedColumn("金額", "1234567890") {
        @Override
        protected String getText(int row) {
          // Amount is unit price times quantity; for example, 120 × 3 shows 360.
          return lines[row].sbg_unit_price.multiply(lines[row].sbg_quantity).toString();
        }
      }
    });
    // Setting the row count after the columns makes the grid ask for exactly lines.length rows.
    grid.setRowCount(lines.length);
    shell.setSize(600, 400);
    open();
  }
}
