/*
 * Draws one polyline per item across the result's keys. It adds a five-line value grid with labels
 * on the left, key labels thinned along the bottom, and a legend of numbered colour squares across
 * the top. The value range always includes zero. setResult stores the result and repaints; a null
 * result or a result with no keys draws nothing.
 */
package com.cm55.gs.swt.chart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

import com.cm55.gs.bl.chart.ChartResult;
import com.cm55.ui.BorderItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;

/**
 * 時系列の折れ線グラフ。横軸は結果のキー、アイテムごとに一本の線で、凡例はアイテムの順位。
 * 右にsideItem（アイテムの一覧）を置く。
 */
public class TimeSeriesChart extends Chart {

  private ChartResult<?, ?> result;

  public TimeSeriesChart(LayoutItem sideItem) {
    panelItem = new PanelItem(this, new BorderItem.Horizontal(null, canvasItem(), sideItem));
  }

  /** 結果を表示する。nullなら消す */
  public void setResult(ChartResult<?, ?> result) {
    this.result = result;
    redraw();
  }

  @Override
  protected void draw(GC gc, Rectangle area) {
    if (result == null || result.getKeyCount() == 0) return;
    int n = result.getKeyCount();
    // Both bounds start at 0, so the range always contains zero; values from 3 to 8 give a range
    // of 0 to 8.
    double max = 0, min = 0;
    for (int i = 0; i < result.getItemCount(); i++) {
      for (int k = 0; k < n; k++) {
        max = Math.max(max, result.getHolder(i).getValue(k));
        min = Math.min(min, result.getHolder(i).getValue(k));
      }
    }
    // When every value is zero the range becomes 0 to 1, which keeps the divisions by max - min
    // below away from zero.
    if (max == min) max = min + 1;
    int textHeight = gc.getFontMetrics().getHeight();
    // The left margin fits the label of max plus 10 px.
    int left = area.x + gc.textExtent(format(max)).x + 10;
    int top = area.y + textHeight + 10, bottom = area.y + area.height - textHeight - 5;
    int width = Math.max(1, area.x + area.width - 10 - left), height = Math.max(1, bottom - top);

    // 縦軸
    for (int g = 0; g <= 4; g++) {
      // Five evenly spaced lines; a range of 0 to 8 gives 0, 2, 4, 6 and 8. The g = 0 line is the
      // baseline and is drawn black.
      double value = min + (max - min) * g / 4;
      int y = bottom - height * g / 4;
      gc.setForeground(canvas.getDisplay().getSystemColor(g == 0 ? SWT.COLOR_BLACK : SWT.COLOR_GRAY));
      gc.drawLine(left, y, left + width, y);
      gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
      gc.drawText(format(value), area.x + 5, y - textHeight / 2, true);
    }

    // 横軸のラベル。重ならないよう間引く
    int labelWidth = 0;
    for (int k = 0; k < n; k++) labelWidth = Math.max(labelWidth, gc.textExtent(result.getKey(k).toString()).x);
    // Labels every step-th key. With 24 keys, 40 px labels and width 500, the step is ceil(24 × 50
    // / 500) = ceil(2.4) = 3, so every third key gets a label.
    int step = Math.max(1, (int)Math.ceil((double)n * (labelWidth + 10) / width));
    for (int k = 0; k < n; k += step) {
      String label = result.getKey(k).toString();
      gc.drawText(label, x(left, width, n, k) - gc.textExtent(label).x / 2, bottom + 3, true);
    }

    // 系列と凡例
    gc.setLineWidth(2);
    int legendX = left;
    for (int i = 0; i < result.getItemCount(); i++) {
      int[] points = new int[n * 2];
      for (int k = 0; k < n; k++) {
        points[k * 2] = x(left, width, n, k);
        // Maps values linearly from min..max to bottom..top, using the same range as the grid.
        points[k * 2 + 1] = bottom - (int)(height * (result.getHolder(i).getValue(k) - min) / (max - min));
      }
      gc.setForeground(color(i));
      gc.setBackground(color(i));
      // With a single key there is no segment to draw, so a 5x5 square marks the point.
      if (n == 1) gc.fillRectangle(points[0] - 2, points[1] - 2, 5, 5);
      else gc.drawPolyline(points);
      gc.fillRectangle(legendX, area.y + 5, 10, 10);
      gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
      String label = String.valueOf(i + 1);
      gc.drawText(label, legendX + 13, area.y + 5 + (10 - textHeight) / 2, true);
      // Moves the next legend entry past the 10 px square, the gaps and this label's width.
      legendX += 20 + gc.textExtent(label).x;
    }
  }

  private static int x(int left, int width, int n, int k) {
    // Centres key k in the k-th of n equal slots; width 400 with n = 4 gives offsets 50, 150, 250
    // and 350.
    return left + (int)(width * (k + 0.5) / n);
  }
}
