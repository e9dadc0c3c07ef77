/*
 * Keeps a ChartResult and draws one bar per item in result order, labelled 1, 2, … by rank. Bar
 * length comes from the first key's value, and the text beside it lists every key with its
 * formatted value. setResult stores the result, repaints, and fires Updated so the side list can
 * reload through getHolders. The side item sits to the right of the canvas.
 */
package com.cm55.gs.swt.chart;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.ui.BorderItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;

/**
 * 順位の横棒グラフ。アイテムを結果の順に並べ、棒の長さは最初のキーの値、棒の先に全てのキーの値を書く。
 * 右にsideItem（アイテムの一覧）を置く。表示するアイテムが変わると{@link Updated}を通知する。
 */
public class RankingChart<K, T> extends Chart {

  private ChartResult<K, T> result;

  public RankingChart(LayoutItem sideItem) {
    panelItem = new PanelItem(this, new BorderItem.Horizontal(null, canvasItem(), sideItem));
  }

  /** 結果を表示する。nullなら消す */
  public void setResult(ChartResult<K, T> result) {
    this.result = result;
    redraw();
    fireEvent(new Updated());
  }

  /** 表示しているアイテムの値を、表示の順に */
  @SuppressWarnings("unchecked")
  public ChartResult.Holder<T>[] getHolders() {
    // A null result gives an empty array, so draw passes no rows to drawBars and result is never
    // dereferenced.
    int count = result == null ? 0 : result.getItemCount();
    ChartResult.Holder<T>[] holders = new ChartResult.Holder[count];
    for (int i = 0; i < count; i++) holders[i] = result.getHolder(i);
    return holders;
  }

  @Override
  protected void draw(GC gc, Rectangle area) {
    ChartResult.Holder<T>[] holders = getHolders();
    String[] labels = new String[holders.length], texts = new String[holders.length];
    double[] values = new double[holders.length];
    for (int i = 0; i < holders.length; i++) {
      labels[i] = String.valueOf(i + 1);
      // Only key 0 sets the bar length; the other keys appear only in the text.
      values[i] = holders[i].getValue(0);
      StringBuilder text = new StringBuilder();
      for (int k = 0; k < result.getKeyCount(); k++) {
        // Entries are separated by two spaces, so keys A and B with 10 and 2.5 give "A 10  B 2.5".
        text.append(k == 0 ? "" : "  ").append(result.getKey(k)).append(" ").append(format(holders[i].getValue(k)));
      }
      texts[i] = text.toString();
    }
    drawBars(gc, area, labels, values, texts);
  }

  /** 表示するアイテムが変わった */
  public static class Updated {
  }
}
