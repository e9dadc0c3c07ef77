/*
 * Creates a TextLabel component holding the given text and binds the component itself, not the SWT
 * Label, to the named field, so later setText calls relayout the parent.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 文字列を表示する要素。nameのフィールドに{@link TextLabel}を設定する。
 */
public class LabelItem extends LayoutItem {

  protected final String text;

  public LabelItem(String name, String text) {
    super(name);
    this.text = text;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    TextLabel label = new TextLabel();
    Control control = label.create(parent);
    label.setText(text);
    binder.bindField(name, label);
    return control;
  }
}
