/*
 * Shows sales totals for the editor's current goods record, grouped by a period chosen with radio
 * buttons, and beside them the buying records for a selected period. SalesSummaryModel holds the
 * goods, the period kind and the resulting slots. recordChanged and sumSpanSelection both update
 * the model and then call reset, which resizes the summary grid, clears its selection, empties the
 * trade panel and rewrites the totals label. Selecting a summary row turns the slot's start date
 * into an inclusive date span and loads the embedded GoodsTradePanel with it.
 */
package com.cm55.gs.swt.goods.salesHistory;

import com.cm55.gs.bl.goods.SalesSummaryModel;
import com.cm55.gs.db.counting.SumSpan;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.tspan.DateSpan;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.gs.swt.editor.RecordPanel;
import com.cm55.gs.swt.goods.common.GoodsEditorWindow;
import com.cm55.ui.BorderItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.Grid;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.RadioGroup;
import com.cm55.ui.RadioItem;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.SplitLayout;
import com.cm55.ui.column.Column;
import com.cm55.ui.column.NumberColumn;
import com.cm55.ui.column.RightAlignedColumn;
import com.cm55.ui.event.RowSelectionEvent;
import com.cm55.util.Bindable;
import com.cm55.util.EDate;
import com.cm55.util.Handler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SalesHistoryPanel extends RecordPanel<GoodsRecord> {

  private static final Log log = LogFactory.getLog(SalesHistoryPanel.class);

  @Bindable public RadioGroup sumSpanRadios;

  @Bindable public Grid sumHistoryGrid;

  /**
   * Added as a child in the constructor; its layout item fills the right side of the split.
   */
  protected GoodsTradePanel tradeHistoryPanel;

  @Bindable public Label sumTotalLabel;

  protected SalesSummaryModel model;

  public SalesHistoryPanel() {
    super(GoodsRecord.class, false);
    addChild(tradeHistoryPanel = new GoodsTradePanel());

    LayoutItem leftItem;
    {
      leftItem = new LabeledItem(null, "",

        new BorderItem.Vertical(null, 
          new ComponentRef("sumHistoryGrid", Grid.class),
            new SpacerItem("sumTotalLabel", "")  
        )

      );        
    }

    LayoutItem rightItem;
    {
      rightItem = new LabeledItem(null, "", tradeHistoryPanel.getLayoutItem());
    } 

    // The radios sit above a split with the summary on the left and the trade panel on the right,
    // sized in the ratio 30 to 70.
    panelItem = new PanelItem(
      this, 
      new LabeledItem(null, "", 
        new BorderItem.Vertical(
          new RadioItem(
            "sumSpanRadios", SumSpan.labels, "sumSpanSelection"
          ),
          new SplitLayout(
            new LayoutItem[] {leftItem, rightItem}, new int[] {30,70}
          ),
          null
        )
      )
    );

  }

  @Override
  protected void setup() {
    model = new SalesSummaryModel(session);

    // The radios are built from SumSpan.labels, so a radio index equals a SumSpan ordinal here and
    // in sumSpanSelection.
    sumSpanRadios.select(model.getSpan().ordinal());

    sumHistoryGrid.setRowSelect(true);
    // Row selection drives sumHistorySelection, which loads the trade panel for the chosen period.
    sumHistoryGrid.addListener(RowSelectionEvent.class, this, "sumHistorySelection");


    sumHistoryGrid.setColumns(new Column[] {

      new Column("期間", "1111/11/11*") {
        @Override
        protected String getText(int row) {
          return model.getSlot(row).getName();
        }
      },

      new NumberColumn("客数", "12345678") {
        @Override
        protected Number getNumber(int row) {
          return model.getSlot(row).getCustomerCount();
        }
      },

      new RightAlignedColumn("数量", "1234567890") {
        @Override
        protected String getText(int row) {
          // The quantity is formatted using the goods record's gds_frac_quantity setting.
          return model.getSlot(row).getQuantity().toString(baseRecord.gds_frac_quantity);
        }
      },
      
      new RightAlignedColumn("金額", null) {
        @Override
        protected String getText(int row) {
          return model.getSlot(row).getAmount().toString();
        }
      },

    });

    sumTotalLabel.setAlignment(SWT.RIGHT);
  }

  /**
   * 選択されている商品のモデルを生成します。
   */
  @Override
  protected void recordChanged() {
    model.setGoods(baseRecord);
    reset();
  }

  /**
   * モデルの内容に沿ってGUIを構成します。
   */
  protected void reset() {
    if (log.isTraceEnabled()) log.trace("reset");

    // The slots may have changed entirely, so the row count is refreshed and any selection is
    // cleared.
    sumHistoryGrid.setRowCount(model.getRowCount());
    sumHistoryGrid.setSelection(-1, -1);
    if (log.isTraceEnabled()) log.trace(" before tradeHistoryPanel");
    // With no summary row selected, the trade panel is emptied rather than left showing an old
    // period.
    tradeHistoryPanel.load(null, null);
    if (log.isTraceEnabled()) log.trace(" after tradeHistoryPanel");

    // The totals cover the whole model and do not depend on which row is selected.
    sumTotalLabel.setText(
      "客数計：" + model.getTotalCustomers()  + "　数量計：" + model.getTotalQuantity() 
      + "　金額計：" + model.getTotalAmount().toString()
    );
  }

  @Handler public void sumSpanSelection(SelectionEvent e) {
    if (log.isTraceEnabled()) log.trace("sumSpanSelection");
    // Maps the radio index back to the enum through declaration order.
    model.setSpan(SumSpan.values()[sumSpanRadios.getSelectionIndex()]);
    if (log.isTraceEnabled()) log.trace(" after model");
    reset();
    if (log.isTraceEnabled()) log.trace(" after reset");
  }

  @Handler public void sumHistorySelection(RowSelectionEvent e) {

    int row = sumHistoryGrid.getSelectedRow();
    if (row < 0) return;

    SalesSummaryModel.Slot slot = model.getSlot(row);

    EDate start = slot.summary.sgs_date;
    EDate end = null;
    // The slot date is the start of the period, and the end is derived from the period's range.
    switch(model.getSpan().range) {
      case DAY: 
        // A daily slot covers just its own day.
        end = start;
        break;
      case MONTH:
        // One month ahead minus one day gives the last day of that month, e.g. the first of a
        // month gives the last day of the same month.
        end = start.addMonths(1).addDays(-1);
        break;
      case YEAR:
        // One year ahead minus one day gives the day before the same date next year.
        end = start.addYears(1).addDays(-1);
        break;
      default:
        break;
    }
    
    // The goods item comes from the model, the one recordChanged last set.
    tradeHistoryPanel.load(model.getGoods(), new DateSpan(start, end));

  }



  /**
   * 販売履歴ウィンドウです。
   */
  public static class SalesHistoryWindow extends GoodsEditorWindow implements BaseWindow.Marker
  {

    public SalesHistoryWindow(Control baseControl) 
    {
      // Wraps a new SalesHistoryPanel in a goods editor window.
      super(baseControl, "販売履歴", new SalesHistoryPanel());
    }

  }
 
}
