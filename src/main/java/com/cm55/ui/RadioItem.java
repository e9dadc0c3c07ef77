/*
 * Realizes one radio button per label in a row or column and binds a RadioGroup over them. When a
 * handler name is given, one Notifier-backed consumer is looked up for SelectionEvent and shared
 * by all the buttons.
 */
package com.cm55.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ラジオボタンの並び。nameのフィールドに{@link RadioGroup}を設定し、ボタンが選択されると
 * handlerのメソッドをSelectionEventで呼ぶ。
 */
public class RadioItem extends LayoutItem {

  protected final String[] labels;
  protected final String handler;
  protected final boolean vertical;

  public RadioItem(String name, String[] labels, String handler) {
    this(name, labels, handler, false);
  }

  public RadioItem(String name, String[] labels, String handler, boolean vertical) {
    super(name);
    this.labels = labels;
    this.handler = handler;
    this.vertical = vertical;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayout(new RowLayout(vertical ? SWT.VERTICAL : SWT.HORIZONTAL));
    // Looked up while the binder's target is current. It is null when no handler name is set,
    // which leaves the buttons without listeners.
    Consumer<Object> h = binder.handler(handler, SelectionEvent.class);
    Button[] buttons = new Button[labels.length];
    for (int i = 0; i < labels.length; i++) {
      Button b = buttons[i] = new Button(c, SWT.RADIO);
      b.setText(labels[i]);
      // SWT sends a selection event both to the radio button turned off and to the one turned on.
      // The getSelection check makes the handler run once, for the newly chosen button only.
      if (h != null) b.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
        if (b.getSelection()) h.accept(e);
      }));
    }
    binder.bindField(name, new RadioGroup(buttons));
    return c;
  }
}
