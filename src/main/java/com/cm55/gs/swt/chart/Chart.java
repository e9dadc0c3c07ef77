/*
 * Base for charts drawn on a bound canvas. Its paint handler clears the client area to white, sets
 * a black foreground and passes the area to the subclass's draw. Subclasses call redraw after
 * their data changes and share the color, format and drawBars helpers. drawBars stacks horizontal
 * bars from the top, scaling each bar to the largest absolute value.
 */
package com.cm55.gs.swt.chart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.CanvasItem;
import com.cm55.ui.LayoutItem;
import com.cm55.util.Bindable;

/**
 * キャンバスに描くグラフの基底。
 */
abstract class Chart extends BaseEditor {

  /**
   * One colour per series, picked by series index modulo ten.
   */
  private static final int[] PALETTE = {
    0x1f77b4, 0xff7f0e, 0x2ca02c, 0xd62728, 0x9467bd, 0x8c564b, 0xe377c2, 0x7f7f7f, 0xbcbd22, 0x17becf
  };

  @Bindable
  public Canvas canvas;

  /** キャンバスの配置要素 */
  protected LayoutItem canvasItem() {
    // The two strings name the bound canvas field and the paint method that draws it.
    return new CanvasItem("canvas", "paint");
  }

  void paint(PaintEvent e) {
    Rectangle area = canvas.getClientArea();
    e.gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    e.gc.fillRectangle(area);
    e.gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
    draw(e.gc, area);
  }

  /** グラフを描く */
  protected abstract void draw(GC gc, Rectangle area);

  /** 描き直す */
  protected void redraw() {
    // Skipped until the canvas is bound or once it is disposed, so setters may be called before or
    // after the canvas exists.
    if (canvas != null && !canvas.isDisposed()) canvas.redraw();
  }

  /** i番目の系列の色 */
  static Color color(int i) {
    // The index wraps around, so series 12 gets the same colour as series 2. A new Color object is
    // created on every call.
    int rgb = PALETTE[i % PALETTE.length];
    return new Color(rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff);
  }

  /** 整数ならそのまま、そうでなければ小数一桁 */
  static String format(double value) {
    // A whole number such as 1234.0 prints as "1,234"; 1234.56 prints as "1,234.6".
    if (value == Math.rint(value)) return String.format("%,d", (long)value);
    return String.format("%,.1f", value);
  }

  /**
   * 横棒を上から並べる。棒の長さはvaluesの絶対値の最大に対する比、左にlabels、棒の先にtexts。
   */
  static void drawBars(GC gc, Rectangle area, String[] labels, double[] values, String[] texts) {
    // With no rows there is nothing to draw, and returning here also avoids dividing by zero in
    // rowHeight.
    if (values.length == 0) return;
    int labelWidth = 0;
    for (String label: labels) labelWidth = Math.max(labelWidth, gc.textExtent(label).x);
    double max = 0;
    for (double v: values) max = Math.max(max, Math.abs(v));
    int textWidth = 0;
    for (String text: texts) textWidth = Math.max(textWidth, gc.textExtent(text).x);
    int left = area.x + labelWidth + 10;
    // The width left after the labels, the texts and 25 px of padding, never less than 1 px.
    int width = Math.max(1, area.width - labelWidth - textWidth - 25);
    // Rows are at most 30 px high: a 200 px area with 4 rows gives 30, and with 20 rows gives 10.
    int rowHeight = Math.min(30, area.height / values.length);
    int textHeight = gc.getFontMetrics().getHeight();
    for (int i = 0; i < values.length; i++) {
      int y = area.y + i * rowHeight;
      // Length is width times |value| over max, so width 300, max 50 and value -20 give 120; the
      // sign is dropped. When every value is zero, all lengths are 0.
      int length = max == 0 ? 0 : (int)(width * Math.abs(values[i]) / max);
      gc.drawText(labels[i], area.x + 5, y + (rowHeight - textHeight) / 2, true);
      gc.setBackground(color(i));
      gc.fillRectangle(left, y + 3, length, rowHeight - 6);
      gc.drawText(texts[i], left + length + 5, y + (rowHeight - textHeight) / 2, true);
    }
  }
}
