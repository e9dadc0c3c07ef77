/*
 * Lists a customer's trades from findByCustomer in a grid, newest first. Each column's getText
 * maps row r to trades[length - 1 - r], so the store's order is shown reversed. The goods column
 * queries TradeGoods for that trade each time the cell text is requested. open sets the title, the
 * columns and the row count, sizes the shell to 700x400 and blocks until it closes.
 */
package com.cm55.gs.swt.customer.info.history;

import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.db.customer.CustTrade;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.TradeGoods;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.util.Bindable;
import com.cm55.util.Numbers;

/**
 * 顧客の販売の履歴。完了した取引を新しいものから、日時、合計、商品で一覧する。
 */
public class CustomerHistoryDialog extends BaseWindow {

  @Bindable
  public Grid grid;

  public CustomerHistoryDialog(Shell parent) {
    super(parent, "顧客販売履歴", Modality.PRIMARY_MODAL, true);
    addButton("閉じる", this::close);
    new PanelBinder().bind(content, this, new ViewHolder(new ComponentRef("grid", Grid.class)));
  }

  /** 閉じられるまで戻らない */
  public void open(DbSession session, Customer customer) {
    shell.setText("顧客販売履歴：" + customer.getName());
    CustTrade[] trades = session.<CustTrade.Store>getStore(CustTrade.class).findByCustomer(customer.f_id);
    TradeGoods.Store goodsStore = session.getStore(TradeGoods.class);
    grid.setColumns(new Column[] {
      new Column("日時", "2000/01/01 00:00:00") {
        @Override protected String getText(int row) {
          // Reversed lookup: with 5 trades, row 0 shows trades[4] and row 4 shows trades[0].
          CustTrade t = trades[trades.length - 1 - row];
          return t.ctd_date + " " + t.ctd_time;
        }
      },
      new RightAlignedColumn("合計", "12,345,678") {
        @Override protected String getText(int row) {
          return Numbers.toString(trades[trades.length - 1 - row].ctd_sales_price.toValue());
        }
      },
      new Column("商品", null) {
        @Override protected String getText(int row) {
          StringBuilder buf = new StringBuilder();
          // Queried again every time this cell's text is requested; nothing is cached.
          for (TradeGoods g: goodsStore.findByTrade(trades[trades.length - 1 - row].f_id)) {
            // Each item reads as "name xquantity" followed by a full-width space.
            buf.append(g.getGoods().getDisplayName()).append(" x").append(g.ctg_quantity).append("　");
          }
          return buf.toString();
        }
      }
    });
    grid.setRowCount(trades.length);
    // Set before open. Because the dialog is resizable, this is only the starting size.
    shell.setSize(700, 400);
    open();
  }
}
