/*
 * Provides a blank canvas whose painting is done by event listeners. Each SWT paint request is
 * repackaged as a PaintInfo carrying the GC, the canvas's whole client area and the rectangle to
 * repaint, and is passed to fireEvent.
 */
package com.cm55.b.swt;

import com.cm55.gui.CanvasItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class PaintCanvas extends WidgetBase<Canvas> implements CanvasItem {

  public PaintCanvas() {
  }

  @Override
  public Canvas realize(Composite parent, boolean realizing) {
    // Expects to be called with realizing true; with assertions enabled, any other call fails.
    assert(realizing);
    control = new Canvas(parent, SWT.NONE);
    control.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        Rectangle ca = control.getClientArea();
        fireEvent(new PaintInfo(e.gc, ca, new Rectangle(e.x, e.y, e.width, e.height)));
      }

    });
    return control;
  }

  @Override
  public Canvas getControl() {
    return super.getControl();
  }

  // 描画イベントの情報
  public static class PaintInfo {
    /**
     * Graphics context from the SWT paint event; it is valid for drawing only while that event is
     * being handled.
     */
    public GC gc;
    public Rectangle clientArea;
    public Rectangle paintArea;

    private PaintInfo(GC g, Rectangle clientArea, Rectangle paint) {
      this.gc = g;
      this.clientArea = clientArea;
      this.paintArea = paint;
    }
    @Override
    public String toString() {
      return new StringBuilder("PaintEvent clientArea:").append(clientArea).append(", paint:").append(paintArea).toString();
    }
  }

}
