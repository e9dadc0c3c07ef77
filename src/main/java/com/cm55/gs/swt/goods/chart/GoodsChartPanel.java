/*
 * Displays a sales-trend chart for a set of goods IDs over a time domain, with count settings
 * above it and a goods list beside it. Whenever the candidates, the time domain or the count
 * settings change, refresh runs SalesTrendCreator and passes the result to both the chart and the
 * list. When the user selects a goods row, the list's selection event is re-fired from this panel.
 * The nested selection panel feeds candidates from the store's goods selection and time domains
 * from a span panel. The nested dialog hosts that selection panel in its own window.
 */
package com.cm55.gs.swt.goods.chart;

import com.cm55.ui.BorderItem;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.ViewHolder;
import com.cm55.window.Window;
import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.gs.bl.chart.time.TimeDomain;
import com.cm55.gs.bl.summary.SalesTrendCreator;
import com.cm55.gs.orm.RecordSelection;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.swt.chart.TimeSeriesChart;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.util.EventHandler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import java.util.Set;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

/**
 * 商品売上動向グラフパネル。
 */
public class GoodsChartPanel extends BaseEditor {

  /**
   * Only the nested selection panel writes trace output through this logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(GoodsChartPanel.class);

  /**
   * Receives each new result from refresh; null clears it.
   */
  protected TimeSeriesChart timeChart;
  /**
   * Built first, because the chart's constructor takes this list's layout item.
   */
  private GoodsListPanel goodsList;
  /**
   * Supplies the maximum item count and the sort order to refresh, and shows the candidate count.
   */
  private GoodsCountSettingsPanel conditionPanel;
  
  /**
   * Children are created and registered before panelItem is built, because the layout tree uses
   * their layout items. The condition panel sits above the chart in a vertical border, inside a
   * box labelled "グラフ".
   */
  public GoodsChartPanel() {
    
    addChild(goodsList = new GoodsListPanel());
    addChild(timeChart = new TimeSeriesChart(goodsList.getLayoutItem()));
    addChild(conditionPanel = new GoodsCountSettingsPanel());

    panelItem = new PanelItem(this,
        new BorderItem.Horizontal(null,
            new LabeledItem(null, "グラフ", 
                new BorderItem.Horizontal(null,
                    new BorderItem.Vertical(
                        conditionPanel.getLayoutItem(),
                        timeChart.getLayoutItem(),
                        null
                        ),
                    null
                )
            ),
            null
        )
    );
  }

  
  /** イベントを処理する */
  @Override
  protected void setup() {
    
    // A new maximum count or sort order recomputes the result with the same candidates and time
    // domain.
    conditionPanel.addListener(GoodsCountSettingsPanel.CountChangedEvent.class, new Object() {
      @EventHandler
      public void processEvent() {
        refresh();
      }
    });

    // Passes the list's selection event on unchanged, so listeners on this panel get the selected
    // GoodsRecord without reaching into the list.
    goodsList.addListener(GoodsListPanel.GoodsSelectedEvent.class, new Object() {
      @EventHandler
      public void processEvent(GoodsListPanel.GoodsSelectedEvent e) {
        fireEvent(e);
      }
    });
  }
  
  /** 時間範囲を決定する */
  @SuppressWarnings("unchecked")
  public void setTimeDomain(TimeDomain timeDomain) {
    // Keeps the current candidates and recomputes. While no candidates are set, refresh only
    // clears the display.
    this.timeDomain = timeDomain;
    refresh();
  }
  
  /** 候補を決定する */
  public void setCandidates(Set<Long> candidates) {
    // An empty or null set clears the chart, the list and the count label.
    this.goodsIds = candidates;
    refresh();
  }
  
  /**
   * Sets both inputs before a single refresh, avoiding the extra computation of calling the two
   * setters in turn.
   */
  @SuppressWarnings("unchecked")
  public void setTimeDomainAndCandidates(TimeDomain timeDomain, Set<Long> candidates) {
    this.timeDomain = timeDomain;
    this.goodsIds = candidates;
    refresh();
  }
  
  /**
   * Candidate goods IDs. Null or empty means nothing is charted.
   */
  protected Set<Long> goodsIds;
  protected TimeDomain timeDomain;
  /**
   * Last computed result, or null after an empty refresh.
   */
  protected ChartResult<?, GoodsRecord> goodsResult;
  
  /**
   * Clears every view when the candidates are missing or empty or there is no time domain.
   * Otherwise it builds a SalesTrendCreator on the inherited session with the candidates, sort
   * order, maximum count and domain, then shows the result.
   */
  protected void refresh() {
    
    if (goodsIds == null || goodsIds.size() == 0 || timeDomain == null) {
      conditionPanel.setCount(0);
      goodsList.setGoods(null);
      goodsResult = null;
      timeChart.setResult(null);
      return;
    }
    
    // The label shows the number of candidates, not the number of charted items. For example, 12
    // IDs with a maximum of 5 still shows "12 件".
    conditionPanel.setCount(goodsIds.size());
    SalesTrendCreator creator = new SalesTrendCreator(session);
    creator.setGoodsIds(goodsIds);
    creator.setAscending(conditionPanel.isAscending());
    creator.setMaxCount(conditionPanel.getMaxCount());
    creator.setTimeDomain(timeDomain);
    goodsResult = creator.create();

    timeChart.setResult(goodsResult);
    
    // The list shows the result's items in result order.
    GoodsRecord[] goodsArray = new GoodsRecord[goodsResult.getItemCount()];
    for (int i = 0; i < goodsArray.length; i++) {
      goodsArray[i] = goodsResult.getItem(i);
    }
    goodsList.setGoods(goodsArray);
  }
  
  /**
   * Wraps a new GoodsChartPanel in a BaseEditor host. getContent hands that editor to BaseWindow.
   */
  public static class GoodsChartPanelHost extends BaseEditor.Host<GoodsChartPanel>
  implements BaseWindow.ContentProvider {

    public GoodsChartPanelHost(Control parentControl) {
      super(parentControl, "", new GoodsChartPanel());
    }

    public Object getContent() {
      return getEditor();
    }
    
  }
  
  
  /** 商品選択時に商品コードを主要パラメータとしてグラフを表示するクライアント */
  public static class GoodsSelectionChartPanel
  extends BaseEditor {
    
    private GoodsChartPanel goodsChartPanel;
    private SpanSettingsPanel spanPanel;

    /**
     * The chart panel sits above the span panel. The span panel is constructed as horizontal
     * (false).
     */
    public GoodsSelectionChartPanel() {
      addChild(goodsChartPanel = new GoodsChartPanel());
      spanPanel = new SpanSettingsPanel(false);
      addChild(spanPanel);
      
      panelItem = 
          new PanelItem(this, 
              new BorderItem.Vertical(null, goodsChartPanel.getLayoutItem(), spanPanel.getLayoutItem()));
    }

    @Override
    protected void setup() {
      
      // Pushes the row the user picked into the shared goods store with this panel as the source.
      // While that call runs, suppressSelection makes goodsSelection return early, so the store's
      // notification does not replace the candidates being shown. The finally block clears the
      // flag even if select throws.
      goodsChartPanel.addListener(GoodsListPanel.GoodsSelectedEvent.class, new Object() {
        @EventHandler
        public void processEvent(GoodsListPanel.GoodsSelectedEvent e) {
          
          if (logger.isTraceEnabled()) logger.trace("goodsSelection ");
          suppressSelection = true;
          try {
            GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
            goodsStore.select(GoodsSelectionChartPanel.this, e.goods);
          } finally {
            suppressSelection = false;
          }
          
        }
        
      });
      
      // Gives the chart the span panel's default domain at startup. No candidates are set yet, so
      // this refresh only clears the views.
      goodsChartPanel.setTimeDomain(spanPanel.createTimeDomain());
      
      // Each span change rebuilds the time domain from the radio choice and recomputes.
      spanPanel.addListener(SpanSettingsPanel.SpanChangedEvent.class, new Object() {
        @EventHandler
        public void processEvent() {
          goodsChartPanel.setTimeDomain(spanPanel.createTimeDomain());
        }
      });
      
      
      // 商品選択を監視する
      GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
      
      // Registers this panel so the store calls its goodsSelection method by name on each
      // RecordSelection event.
      goodsStore.addListener(RecordSelection.class, this, "goodsSelection");
      
      // Applies a selection that existed before this panel opened. Without it, the chart would
      // stay empty until the next selection.
      RecordSelection<GoodsRecord> selection = goodsStore.getSelection();
      if (selection != null) {
        goodsSelection(selection);
      }
    }
    
    /** 商品選択時に候補商品をセットする */
    @EventHandler
    protected void goodsSelection(RecordSelection<GoodsRecord> selection) {
      // Skips the echo of this panel's own select call. The chart panel's current candidates stay
      // as they are.
      if (suppressSelection) return;
      // The store can still notify after the panel is disposed. Touching its widgets then would
      // fail.
      if (isDisposed()) return;
      
      if (logger.isTraceEnabled()) logger.trace("goodsSelection" + selection);
  
      // goodsChartPanelの商品集合をセットする
      goodsChartPanel.setCandidates(selection.getIds());
    }
    /**
     * True only while this panel is pushing a list selection into the store.
     */
    private boolean suppressSelection;
    
    /**
     * Resizable window titled "商品売上動向グラフ" that shows a GoodsSelectionChartPanel. It must receive a
     * DbSession through setConnection before the panel can use the session.
     */
    public static class GoodsSelectionChartDialog
    extends BaseWindow implements BaseWindow.Connectable {

      protected GoodsSelectionChartPanel panel;
      public GoodsSelectionChartDialog(Control parentControl) {
        this(parentControl, null);
      }
      
      /**
       * The public constructor always passes a null modality.
       */
      private GoodsSelectionChartDialog(Control parentControl, Window.Modality modality) {
        // Modality comes from the private constructor; the boolean flag is passed as true to
        // BaseWindow.
        super(parentControl, "商品売上動向グラフ", modality, true);
        setResizable(true);
        panel = new GoodsSelectionChartPanel();
        // Binds the panel's layout into the window's content area.
        new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
        // Initial window size: 300 wide by 400 high.
        getShell().setSize(300, 400);
      }
      
      /**
       * Stores the session, then attaches the panel to it and to this shell, and finally connects
       * the window.
       */
      public void setConnection(DbSession conn) {
        this.connection = conn;
        panel.attach(conn, getShell());
        connect(conn);
      }

      /**
       * Handler that closes the window from a selection event.
       */
      public void close(SelectionEvent e) {
        close();
      }
      
      /**
       * Releases the panel after the base disposal has run.
       */
      @Override
      protected void onDispose() {
        super.onDispose();
        panel.release();
      }
    }
  }
}
