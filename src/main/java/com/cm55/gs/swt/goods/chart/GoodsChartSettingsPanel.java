/*
 * Wraps the count settings panel as its only child and forwards its count-change events as
 * SettingChanged events. Each event carries a Setting, an immutable snapshot of the maximum count
 * and the ascending flag read from the child at the time of the call.
 */
package com.cm55.gs.swt.goods.chart;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.PanelItem;
import com.cm55.util.EventHandler;

/**
 * 商品グラフの設定（最大表示件数と優先表示順序）。変わると{@link SettingChanged}を通知する。
 */
public class GoodsChartSettingsPanel extends BaseEditor {

  private GoodsCountSettingsPanel countPanel;

  public GoodsChartSettingsPanel() {
    addChild(countPanel = new GoodsCountSettingsPanel());
    panelItem = new PanelItem(this, countPanel.getLayoutItem());
  }

  @Override
  protected void setup() {
    // The anonymous object's @EventHandler method receives the child's CountChangedEvent. It takes
    // no argument and rereads the current values from the child instead.
    countPanel.addListener(GoodsCountSettingsPanel.CountChangedEvent.class, new Object() {
      @EventHandler
      public void processEvent() {
        fireEvent(new SettingChanged(getSetting()));
      }
    });
  }

  /** 今の設定 */
  public Setting getSetting() {
    return new Setting(countPanel.getMaxCount(), countPanel.isAscending());
  }

  /** 設定 */
  public static class Setting {
    public final int maxCount;
    /** 小さい方から */
    public final boolean ascending;

    Setting(int maxCount, boolean ascending) {
      this.maxCount = maxCount;
      this.ascending = ascending;
    }
  }

  /** 設定の変化 */
  public static class SettingChanged {
    public final Setting setting;

    SettingChanged(Setting setting) {
      this.setting = setting;
    }
  }
}
