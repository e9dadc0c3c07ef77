/*
 * Draws bars for the goods in a SalesEfficiencyModel, sorted by their value at the aspect index,
 * ascending or descending as the setting says, and cut to setting.maxCount rows. Each setter
 * stores its value and repaints. Nothing is drawn until both a model and a setting are set.
 */
package com.cm55.gs.swt.chart;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import com.cm55.gs.bl.chart.SalesEfficiencyModel;
import com.cm55.gs.swt.goods.chart.GoodsChartSettingsPanel;
import com.cm55.ui.PanelItem;

/**
 * 販売効率の横棒グラフ。選択した観点の値の順に、設定の件数の商品を並べる。
 */
public class SalesEfficiencyChart extends Chart {

  private GoodsChartSettingsPanel.Setting setting;
  /**
   * Index passed to model.getValue; it stays 0 until setAspect is called.
   */
  private int aspect;
  private SalesEfficiencyModel model;

  public SalesEfficiencyChart() {
    panelItem = new PanelItem(this, canvasItem());
  }

  public void setSetting(GoodsChartSettingsPanel.Setting setting) {
    this.setting = setting;
    redraw();
  }

  /** 観点の位置 */
  public void setAspect(int aspect) {
    this.aspect = aspect;
    redraw();
  }

  /** nullなら消す */
  public void setModel(SalesEfficiencyModel model) {
    this.model = model;
    redraw();
  }

  @Override
  protected void draw(GC gc, Rectangle area) {
    if (model == null || setting == null) return;
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < model.getGoodsCount(); i++) order.add(i);
    // Goods indexes are sorted rather than goods, so the labels and values can be fetched
    // afterwards. Values 5, 9, 1 sorted descending give the order 1, 0, 2.
    Comparator<Integer> byValue = Comparator.comparingDouble(i -> model.getValue(i, aspect));
    order.sort(setting.ascending ? byValue : byValue.reversed());
    // With 30 goods and maxCount 10, ten rows are drawn. With fewer goods than maxCount, all of
    // them are drawn.
    int count = Math.min(order.size(), setting.maxCount);
    String[] labels = new String[count], texts = new String[count];
    double[] values = new double[count];
    for (int i = 0; i < count; i++) {
      int goods = order.get(i);
      labels[i] = model.getGoods(goods).getDisplayName();
      values[i] = model.getValue(goods, aspect);
      texts[i] = format(values[i]);
    }
    drawBars(gc, area, labels, values, texts);
  }
}
