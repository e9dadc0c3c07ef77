/*
 * Lists the buying-goods records of one goods item whose buying group has a delivery date inside a
 * given span, and opens the buying dialog for the group of a selected row. load runs a query that
 * returns only record ids into buyingRecordIds and sizes the grid to that count. Each column then
 * fetches its record by row index through findRecord, which uses the finder set in setup. The show
 * button follows the grid selection and is disabled again on every load.
 */
package com.cm55.gs.swt.goods.salesHistory;

import com.cm55.gs.bl.supplier.BuyingParams;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.supplier.BuyingGoodsRecord;
import com.cm55.gs.db.supplier.BuyingGoodsRecord.BuyingGoodsFinder;
import com.cm55.gs.db.supplier.BuyingGroupRecord;
import com.cm55.gs.db.tspan.DateSpan;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.supplier.buying.dialog.BuyingDialog;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.ui.layout.ItemWrapper;
import com.cm55.util.Bindable;
import com.cm55.util.Handler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class GoodsTradePanel extends BaseEditor {
  private static final Log log = LogFactory.getLog(GoodsTradePanel.class);

  @Bindable public Grid goodsGrid;

  @Bindable public Button showButton;

  protected GoodsRecord goods;

  protected DateSpan dateSpan;

  protected BuyingGoodsFinder buyingGoodsFinder ;

  /**
   * Ids in display order: grid row n shows the record with id buyingRecordIds[n]. After a cleared
   * load this is an empty array rather than null, so the grid can be sized to zero rows.
   */
  protected Long[] buyingRecordIds;
  
  public GoodsTradePanel() {
    
    LayoutItem tradeItem;
    {
      // The grid and a button wrapper below it are laid out vertically; the button is bound to the
      // showTrade handler by name.
      tradeItem = new BorderItem.Vertical(
        null, 
        new ComponentRef("goodsGrid", Grid.class), 
        new ItemWrapper(new ButtonItem("showButton", "表示", "showTrade"))
      );
    }
    
    panelItem = new PanelItem(this, tradeItem);

  }

  @Override
  protected void setup() {
    // Every cell lookup goes through this finder, so no cell can be drawn before setup has run.
    buyingGoodsFinder = session.getStore(BuyingGoodsRecord.class);
    
    goodsGrid.setRowSelect(true);
    goodsGrid.setColumns(new Column[] {
      new Column("処理日", "1111/11/11*"){
        @Override
        public String getText(int row) {
          return findRecord(row).getBuyingGroup().getTrace().trc_date.toString();
        }
      },
      new Column("処理時刻", "処理時刻*"){
        @Override
        public String getText(int row) {
          return findRecord(row).getBuyingGroup().getTrace().trc_time.toString();
        }
      },
      new Column("スタッフ", null){
        @Override
        public String getText(int row) {
          return findRecord(row).getBuyingGroup().getTrace().getStaff().getName();
        }
      },
      new Column("端末", null){
        @Override
        public String getText(int row) {
          return findRecord(row).getBuyingGroup().getTrace().getTerminal().trm_name;
        }
      },
      new Column("納品日", "1111/11/11*") {
        @Override
        public String getText(int row) {
          return findRecord(row).getBuyingGroup().sbp_delivery_date.toString();
        }
      },
      new RightAlignedColumn("数量", "1234567890") {
        @Override
        public String getText(int row) {
          return findRecord(row).sbg_quantity.toString();
        }
      },
      new RightAlignedColumn("金額","1234567890") {
        @Override
        public String getText(int row) {
          BuyingGoodsRecord rec = findRecord(row);
          // The amount is not read from the record but computed for each row, e.g. a unit price of
          // 120 and a quantity of 3 show 360.
          return rec.sbg_unit_price.multiply(rec.sbg_quantity).toString();          
        }
      }
    });
    // Selection changes reach tradeSelection, which keeps the show button in step with whether a
    // row is selected.
    goodsGrid.addListener(RowSelectionEvent.class, this, "tradeSelection");

    // The button starts disabled because the grid has no selection yet.
    showButton.setEnabled(false);
  }
  
  
  /**
   * Stores the goods and span and reloads the id list; a null goods or null span clears the grid
   * instead of querying.
   */
  protected void load(GoodsRecord goods, DateSpan dateSpan) {
    this.goods =goods; 
    this.dateSpan = dateSpan; 

    if (goods == null || dateSpan == null) {
      buyingRecordIds = new Long[0];
      goodsGrid.setRowCount(0);
      return;
    }

    // The join to the buying group supplies the delivery date filter, which BETWEEN bounds
    // inclusively at both ends. Rows sort by delivery date ascending and, within one date, by id
    // descending.
    String sql = 
      "select GO.f_id from gs_supp_buying_goods GO"
      + " left outer join gs_supp_buying_group GR on GR.f_id=GO.sbg_buying_group_id"
      + " where GO.sbg_goods_id=" + goods.f_id + " and GR.sbp_delivery_date between ? and ?"
      + " order by GR.sbp_delivery_date,GO.f_id desc";
    buyingRecordIds = session.selectValues(Long.class, sql, dateSpan.getStart(), dateSpan.getEnd());
    
    goodsGrid.setRowCount(buyingRecordIds.length);
    // The old selection pointed into the previous id list, so it is cleared.
    goodsGrid.setSelection(-1,-1);

    showButton.setEnabled(false);
  }

  /**
   * Fetches the record by id on every call; row must be within 0 and buyingRecordIds.length - 1.
   */
  private BuyingGoodsRecord findRecord(int row) {
    return buyingGoodsFinder.find(buyingRecordIds[row]);
  }

  /**
   * A row index of -1 means nothing is selected, which disables the button.
   */
  @Handler public void tradeSelection(RowSelectionEvent e) {
    showButton.setEnabled(e.row >=0);
  }

  /**
   * Does nothing without a selected row; otherwise opens a BuyingDialog on the buying group of the
   * selected line.
   */
  @Handler public void showTrade(SelectionEvent e) {
    int row = goodsGrid.getSelectedRow();
    if (row < 0) return;

    BuyingGroupRecord buyingGroup = findRecord(row).getBuyingGroup();

    BuyingDialog dialog = new BuyingDialog(getShell());
    dialog.open(session, new BuyingParams.GroupParam(buyingGroup));
  }
  
}
