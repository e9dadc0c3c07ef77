/*
 * Creates a bordered Spinner and binds it to the named field. When a handler name is given, each
 * SelectionEvent is forwarded to that handler on the target.
 */
package com.cm55.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * 数値のスピナー。nameのフィールドにSpinnerを設定し、値が変わるとhandlerのメソッドをSelectionEventで呼ぶ。
 */
public class SpinnerItem extends LayoutItem {

  protected final String handler;

  public SpinnerItem(String name, String handler) {
    super(name);
    this.handler = handler;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Spinner spinner = new Spinner(parent, SWT.BORDER);
    binder.bindField(name, spinner);
    Consumer<Object> h = binder.handler(handler, SelectionEvent.class);
    // Spinner sends Selection when its value changes, so the handler runs on each change.
    if (h != null) spinner.addSelectionListener(SelectionListener.widgetSelectedAdapter(h::accept));
    return spinner;
  }
}
