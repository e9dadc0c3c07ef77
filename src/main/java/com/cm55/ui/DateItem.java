/*
 * Builds a bordered drop-down date picker and binds the DateTime to the named field. When the
 * binder yields a handler, each selection event is forwarded to it.
 */
package com.cm55.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

/**
 * 日付の入力欄。nameのフィールドにDateTimeを設定し、変更されるとhandlerのメソッド（nullなら無し）を呼ぶ。
 */
public class DateItem extends LayoutItem {

  protected final String handler;

  public DateItem(String name, String handler) {
    super(name);
    this.handler = handler;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    DateTime date = new DateTime(parent, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
    binder.bindField(name, date);
    Consumer<Object> h = binder.handler(handler, SelectionEvent.class);
    // With no handler the picker still works; its value is then read only through the bound field.
    if (h != null) date.addSelectionListener(SelectionListener.widgetSelectedAdapter(h::accept));
    return date;
  }
}
