/*
 * Shows a sales-efficiency model in a chart, beside a settings panel and a list of aspects.
 * updateModel fills the aspect list from the model, keeps the earlier aspect if it still exists,
 * and passes the aspect and the model to the chart. Setting changes and aspect picks go straight
 * to the chart. A nested host wraps the panel. A ModelHost-based editor offers a static open that
 * builds a model for the current goods selection over a run of days ending today, and rebuilds it
 * on each later selection.
 */
package com.cm55.gs.swt.goods.chart;

import com.cm55.ui.BorderItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.ListBox;
import com.cm55.ui.PanelItem;
import com.cm55.gs.bl.chart.SalesEfficiencyModel;
import com.cm55.gs.bl.chart.time.DayDomain;
import com.cm55.gs.bl.summary.SalesEfficiencyCreator;
import com.cm55.gs.db.goods.GoodsRecord;
import com.cm55.gs.db.span.SpanType;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordSelection;
import com.cm55.gs.help.HelpLocation;
import com.cm55.gs.swt.chart.SalesEfficiencyChart;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.util.Bindable;
import com.cm55.util.EDate;
import com.cm55.util.EventHandler;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Logger;

import org.eclipse.swt.widgets.Control;

public class SalesEfficiencyPanel extends BaseEditor {

  private static final Logger logger = LoggerFactory.getLogger(SalesEfficiencyPanel.class);

  /**
   * Help page shown for this panel.
   */
  @Override
  protected HelpLocation getHelpLocation() {
    return new HelpLocation("window/counting/SalesEfficiencyChart.html");
  }
  
  /** 商品グラフ設定 */
  private GoodsChartSettingsPanel settingsPanel;
 
  /** 状態リスト */
  @Bindable
  public ListBox aspectList;

  /** チャート */
  protected SalesEfficiencyChart salesChart;
  
  public SalesEfficiencyPanel() {

    addChild(settingsPanel = new GoodsChartSettingsPanel());
    addChild(salesChart = new SalesEfficiencyChart());
    
    panelItem = new PanelItem(this, 
        
        new LabeledItem(null, "グラフ",
            new BorderItem.Horizontal(null,
                salesChart.getLayoutItem(),
                new BorderItem.Vertical(
                    settingsPanel.getLayoutItem(),
                    new ComponentRef("aspectList", ListBox.class),
                    null)
            )
        )
        
    ); 
  }

  /**
   * Gives the chart the settings panel's initial setting before any change events, so the chart
   * never starts without one.
   */
  @Override
  protected void setup() {
    
    GoodsChartSettingsPanel.Setting setting = settingsPanel.getSetting();
    assert setting != null;
    salesChart.setSetting(setting);
    
    settingsPanel.addListener(GoodsChartSettingsPanel.SettingChanged.class, new Object() {
      @EventHandler
      public void processEvent(GoodsChartSettingsPanel.SettingChanged e) {
        
        salesChart.setSetting(e.setting);
      }
    });
    
    // A negative index means nothing is selected, so the chart keeps its current aspect.
    aspectList.addListener(ListBox.SelectionChanged.class, new Object() {
      @EventHandler
      public void processEvent(ListBox.SelectionChanged e) {
        if (e.index < 0) return;
        salesChart.setAspect(e.index);
      }
    });
  }
  
  
  /**
   * A null model clears only the chart; the aspect list keeps its rows.
   */
  public void updateModel(SalesEfficiencyModel model) {
    if (model == null) {
      salesChart.setModel(null);
      return;
    }
    
    // 利用可能状態をaspectListにセットする
    String[] aspectNames = model.getAspectNames();
    // The index is read before the rows are replaced, so the earlier choice can be restored. For
    // example, index 3 with a new model of two aspects falls back to 0.
    int aspectIndex = aspectList.getSelectionIndex();
    aspectList.setItems(aspectNames);
    
    // 選択位置が範囲外なら先頭を選択する
    if (aspectIndex < 0 || aspectNames.length <= aspectIndex) aspectIndex = 0;
    aspectList.select(aspectIndex);
    // The aspect is set before the model, so the chart receives the new model with the correct
    // aspect already chosen.
    salesChart.setAspect(aspectIndex);
    
    // モデルをチャートに入力
    salesChart.setModel(model);
  }
  
  public static class SalesEfficiencyPanelHost extends BaseEditor.Host<SalesEfficiencyPanel>
  implements BaseWindow.ContentProvider {

    public SalesEfficiencyPanelHost(Control parentControl) {
      super(parentControl, "", new SalesEfficiencyPanel());
    }

    public Object getContent() {
      return getEditor();
    }
    
  }
  
  /**
   * Editor host whose input is a SalesEfficiencyModel. Each input goes through updateModel.
   */
  public static class SalesEfficiencyPanelEditor
  extends BaseEditor.ModelHost<SalesEfficiencyPanel, SalesEfficiencyModel> {

    public SalesEfficiencyPanelEditor(Control control) {
      super(control, "", new SalesEfficiencyPanel());
    }

    @Override
    protected void setInput(SalesEfficiencyModel model) {
      editor.updateModel(model);
    }

    /** 選択された商品の、この30日の販売効率を開く。以後の商品選択に従う */
    public static void open(Control control, DbSession session) {
      // The host is built before the listener is registered, so the listener can reach it. Its
      // window title is "販売効率グラフ".
      SalesEfficiencyPanelEditor host = new SalesEfficiencyPanelEditor(control);
      host.getShell().setText("販売効率グラフ");
      GoodsRecord.Store store = session.getStore(GoodsRecord.class);
      // Each later store selection rebuilds the model, unless the host's shell is already
      // disposed.
      store.addListener(RecordSelection.class, new Object() {
        void selected(RecordSelection<GoodsRecord> selection) {
          if (!host.getShell().isDisposed()) host.setInput(model(session, selection));
        }
      }, "selected");
      // Opens with the model for the current selection. With no selection, the model is null and
      // the chart starts empty.
      host.open(session, model(session, store.getSelection()));
    }

    /**
     * Returns null for a null selection. Otherwise it builds a day domain of n days that ends
     * today: the start is today minus (n - 1) days. For example, n = 30 starts 29 days back.
     */
    private static SalesEfficiencyModel model(DbSession session, RecordSelection<GoodsRecord> selection) {
      if (selection == null) return null;
      SalesEfficiencyCreator creator = new SalesEfficiencyCreator(session);
      creator.setGoodsIds(selection.getIds());
      int days = SpanType.DAYS_30.count();
      creator.setTimeDomain(new DayDomain("", new EDate().addDays(-(days - 1)), days));
      return creator.create();
    }
  }
}
