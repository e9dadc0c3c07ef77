/*
 * Builds a double-buffered Canvas bound to the named field and sends its paint events to the named
 * handler. It also redraws on every resize, so the handler paints again at the new size.
 */
package com.cm55.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 描画領域。nameのフィールドにCanvasを設定し、描画が必要になるとhandlerのメソッドをPaintEventで呼ぶ。
 */
public class CanvasItem extends LayoutItem {

  protected final String handler;

  public CanvasItem(String name, String handler) {
    super(name);
    this.handler = handler;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    // DOUBLE_BUFFERED makes SWT paint into an off-screen image first, which avoids flicker on
    // repaint.
    Canvas canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
    binder.bindField(name, canvas);
    Consumer<Object> h = binder.handler(handler, PaintEvent.class);
    canvas.addPaintListener(h::accept);
    // redraw marks the whole canvas for repaint, so content laid out for the old size is not left
    // on screen.
    canvas.addListener(SWT.Resize, e -> canvas.redraw());
    return canvas;
  }
}
