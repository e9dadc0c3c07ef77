/*
 * A layout item that builds a button of the kind given by style(), sets its text and binds the
 * Button to the named field. When the binder resolves a handler, each selection event is forwarded
 * to it.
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
 * 押しボタン。nameのフィールドにButtonを設定し、押されるとhandlerのメソッドをSelectionEventで呼ぶ。
 */
public class ButtonItem extends LayoutItem {

  protected final String label;
  protected final String handler;

  public ButtonItem(String name, String label, String handler) {
    super(name);
    this.label = label;
    this.handler = handler;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Button button = new Button(parent, style());
    button.setText(label);
    binder.bindField(name, button);
    // A null result leaves the button without a selection listener, so pressing it reaches no
    // handler.
    Consumer<Object> h = binder.handler(handler, SelectionEvent.class);
    if (h != null) button.addSelectionListener(SelectionListener.widgetSelectedAdapter(h::accept));
    return button;
  }

  /** ボタンの種類 */
  protected int style() {
    // Subclasses can return another SWT button style and keep the same text, binding and handler
    // wiring.
    return SWT.PUSH;
  }
}
