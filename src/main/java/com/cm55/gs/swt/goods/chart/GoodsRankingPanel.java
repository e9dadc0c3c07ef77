/*
 * Charts a sales ranking of candidate goods over a time domain, with count settings above and a
 * goods list beside the chart. refresh runs SalesRankingCreator, prepares the result and gives it
 * to the chart. The list is then rebuilt from the chart's holders, both after each refresh and
 * whenever the chart reports RankingChart.Updated, so the rows follow the chart's order. The
 * nested selection panel takes candidates from the store's goods selection and domains from a span
 * panel. The nested dialog shows that panel in a window.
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
import com.cm55.gs.bl.summary.SalesRankingCreator;
import com.cm55.gs.orm.RecordSelection;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.swt.chart.RankingChart;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.util.ArrayConverter;
import com.cm55.util.EventHandler;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

/**
 * 商品売上順位グラフパネル。
 */
public class GoodsRankingPanel extends BaseEditor {

  private static final Log log = LogFactory.getLog(GoodsRankingPanel.class);

  /**
   * Gets each result. Its holders are the source of the goods list.
   */
  protected RankingChart<String, GoodsRecord> rankingChart;
  /**
   * Not private, so the nested selection panel can listen on it directly.
   */
  protected GoodsListPanel goodsList;
  protected GoodsCountSettingsPanel conditionPanel;
  
  /**
   * The chart is given the list's layout item, so the list is created first. The condition panel
   * sits above the chart, inside a box labelled "グラフ".
   */
  public GoodsRankingPanel() {
    
    addChild(goodsList = new GoodsListPanel());
    addChild(rankingChart = new RankingChart(goodsList.getLayoutItem()));
    addChild(conditionPanel = new GoodsCountSettingsPanel());
    
    panelItem = new PanelItem(this, 
        new BorderItem.Horizontal(null,
            new LabeledItem(null, "グラフ", 
                new BorderItem.Horizontal(null, 
                    new BorderItem.Vertical(
                        conditionPanel.getLayoutItem(),
                        rankingChart.getLayoutItem(),
                        null
                    ),
                    null
                )
            ),
            null
        ));
  }
  
  @Override
  protected void setup() {
    
    // A new maximum count or sort order recomputes with the same candidates and domain.
    conditionPanel.addListener(GoodsCountSettingsPanel.CountChangedEvent.class, new Object() {
      @EventHandler
      public void processEvent() {
        refresh();
      }
    });

    // Re-fires list selections from this panel for outside listeners.
    goodsList.addListener(GoodsListPanel.GoodsSelectedEvent.class, new Object() {
      @EventHandler
      public void processEvent(GoodsListPanel.GoodsSelectedEvent e) {
        fireEvent(e);
      }
    });
    
    // Keeps the list in step with whatever the chart currently holds, not only with the result
    // that refresh produced.
    rankingChart.addListener(RankingChart.Updated.class, new Object() {
      @EventHandler
      public void processEvent() {
        updateGoodsList();
      }
    });
  }
  
  /**
   * Replaces the candidates and recomputes. Null or empty clears the chart and the list.
   */
  public void setCandidates(Set<Long> candidates) {
    this.goodsIds = candidates;
    refresh();
  }
  
  /**
   * Replaces the time domain and recomputes.
   */
  @SuppressWarnings("unchecked")
  public void setTimeDomain(TimeDomain<?> domain) {
    timeDomain = domain;
    refresh();
  }
  
  /**
   * Sets both inputs and recomputes once.
   */
  @SuppressWarnings("unchecked")
  public void setTimeDomainAndCandidates(TimeDomain<?> timeDomain, Set<Long> candidates) {
    this.timeDomain = timeDomain;
    this.goodsIds = candidates;
    refresh();
  }
  
  /** 対象となる商品ID */
  protected Set<Long> goodsIds;

  /** 対象となる時間範囲 */
  protected TimeDomain<?> timeDomain;
  
  /** データ結果 */
  protected ChartResult<String, GoodsRecord> goodsResult;
  
  /**
   * With no candidates or no domain, it clears the result, the count and the chart.
   * updateGoodsList then sees the null result and empties the list. Otherwise it computes, calls
   * prepare on the result before the chart receives it, and refills the list from the chart.
   */
  protected void refresh() {
    
    if (goodsIds == null || goodsIds.size() == 0 || timeDomain == null) {
      goodsResult = null;
      conditionPanel.setCount(0);
      rankingChart.setResult(null);
      updateGoodsList();
      
      return;
    }
    
    // Shows the candidate count, not the number of ranked items.
    conditionPanel.setCount(goodsIds.size());
    
    // 集計する
    SalesRankingCreator creator = new SalesRankingCreator(session);
    creator.setAscending(conditionPanel.isAscending());
    creator.setMaxCount(conditionPanel.getMaxCount());
    
    creator.setGoodsIds(goodsIds);
    creator.setTimeDomain(timeDomain);
    
    goodsResult = creator.create();
    goodsResult.prepare();
    
    // グラフ表示する
    rankingChart.setResult(goodsResult);
    updateGoodsList();
  }
  
  /**
   * A null result empties the list. Otherwise each chart holder's object is cast to GoodsRecord,
   * keeping the holders' order.
   */
  private void updateGoodsList() {
    if (goodsResult == null) {
      goodsList.setGoods(null);
      return;
    }
    
    ChartResult.Holder[] holders = rankingChart.getHolders();
    GoodsRecord[] goodsArray = new ArrayConverter<ChartResult.Holder, GoodsRecord>(GoodsRecord.class) {
      @Override
      public GoodsRecord convert(ChartResult.Holder holder) {
        return (GoodsRecord)holder.getObject();
      }
    }.convertAll(holders);
    goodsList.setGoods(goodsArray);
  }

  /**
   * Hosts a new GoodsRankingPanel. getContent returns that editor for BaseWindow.
   */
  public static class GoodsRankingPanelHost extends BaseEditor.Host<GoodsRankingPanel>
  implements BaseWindow.ContentProvider {

    public GoodsRankingPanelHost(Control parentControl) {
      super(parentControl, "", new GoodsRankingPanel());
    }

    public Object getContent() {
      return getEditor();
    }
    
  }
  
  /** 商品選択時に商品コードを主要パラメータとしてグラフを表示するクライアント */
  public static class GoodsRankingSelectionPanel
  extends BaseEditor {
    
    private GoodsRankingPanel rankingPanel;

    /**
     * The ranking panel sits above the span panel. The span panel is constructed as horizontal
     * (false).
     */
    public GoodsRankingSelectionPanel() {
      addChild(rankingPanel = new GoodsRankingPanel());
      addChild(spanPanel = new SpanSettingsPanel(false));
      
      panelItem = new PanelItem(this,
          new BorderItem.Vertical(null, rankingPanel.getLayoutItem(), spanPanel.getLayoutItem()));
    }
    
    private SpanSettingsPanel spanPanel;

    @Override
    protected void setup() {
      
      // Starts with the span panel's default domain. Candidates are still unset, so this refresh
      // only clears the views.
      rankingPanel.setTimeDomain(spanPanel.createTimeDomain());
      
      // Each span change recomputes with the domain for the new radio choice.
      spanPanel.addListener(SpanSettingsPanel.SpanChangedEvent.class, new Object() {
        @EventHandler
        public void processEvent() {
          rankingPanel.setTimeDomain(spanPanel.createTimeDomain());
        }
      });
      
      // Listens on the ranking panel's list directly. It sends the chosen goods into the store and
      // sets suppressSelection meanwhile, so the resulting notification does not reset the
      // candidates. The finally block clears the flag even if select throws.
      rankingPanel.goodsList.addListener(GoodsListPanel.GoodsSelectedEvent.class, new Object() {

        @EventHandler
        public void processEvent(GoodsListPanel.GoodsSelectedEvent e) {
          suppressSelection = true;
            
          try {
            GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
            goodsStore.select(GoodsRankingSelectionPanel.this, e.goods);
          } finally {
            
            suppressSelection = false;
          }
          
        }
        
      });
      
      
      // 商品選択を監視する
      GoodsRecord.Store goodsStore = session.getStore(GoodsRecord.class);
      
      // Registers this panel's goodsSelection method, by name, for store selection events.
      goodsStore.addListener(RecordSelection.class, this, "goodsSelection");
      
      // Applies any selection that already existed when the panel was set up.
      RecordSelection<GoodsRecord> selection = goodsStore.getSelection();
      if (selection != null) {
        goodsSelection(selection);
      }
    }
    
    /** 商品選択時に候補商品をセットする */
    @EventHandler
    protected void goodsSelection(RecordSelection<GoodsRecord> selection) {
      // Skips the notification caused by this panel's own select call.
      if (suppressSelection) return;
      // Ignores notifications that arrive after disposal.
      if (isDisposed()) return;
  
      // rankingPanelの商品集合をセットする
      rankingPanel.setCandidates(selection.getIds());
    }
    /**
     * True only while a list selection is being pushed into the store.
     */
    private boolean suppressSelection;
    
    
    /**
     * Resizable window titled "商品売上順位グラフ" that shows a GoodsRankingSelectionPanel. It needs
     * setConnection to give the panel its session.
     */
    public static class GoodsRankingSelectionDialog
    extends BaseWindow implements BaseWindow.Connectable {

      protected GoodsRankingSelectionPanel panel;
      public GoodsRankingSelectionDialog(Control parentControl) {
        this(parentControl, null);
      }
      
      /**
       * The public constructor always passes a null modality.
       */
      private GoodsRankingSelectionDialog(Control parentControl, Window.Modality modality) {
        super(parentControl, "商品売上順位グラフ", modality, true);
        setResizable(true);
        panel = new GoodsRankingSelectionPanel();
        // Binds the panel's layout into the window content. The window then starts at 300 by 400.
        new PanelBinder().bind(content, this, new ViewHolder(panel.getLayoutItem()));
        getShell().setSize(300, 400);
      }
      
      /**
       * Stores the session, attaches the panel to it and this shell, then connects the window.
       */
      public void setConnection(DbSession conn) {
        this.connection = conn;
        panel.attach(conn, getShell());
        connect(conn);
      }

      public void close(SelectionEvent e) {
        close();
      }
      
      @Override
      protected void onDispose() {
        // The panel is released after the base disposal.
        super.onDispose();
        panel.release();
      }
    }
  }

}
