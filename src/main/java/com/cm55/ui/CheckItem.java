/*
 * Builds an SWT check box with the given label and binds the Button to the named field. When the
 * binder returns a handler, each SelectionEvent is passed to it; the event fires on every toggle.
 */
package com.cm55.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * チェックボックス。nameのフィールドにButtonを設定し、切り替えられるとhandlerのメソッドをSelectionEventで呼ぶ。
 */
public class CheckItem extends LayoutItem {

  protected final String label;
  protected final String handler;

  public CheckItem(String name, String label, String handler) {
    super(name);
    this.label = label;
    this.handler = handler;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    // SWT.CHECK makes this Button a check box; its checked state is read with getSelection on the
    // bound field.
    Button button = new Button(parent, SWT.CHECK);
    button.setText(label);
    binder.bindField(name, button);
    Consumer<Object> h = binder.handler(handler, SelectionEvent.class);
    if (h != null) button.addSelectionListener(SelectionListener.widgetSelectedAdapter(h::accept));
    return button;
  }
}
