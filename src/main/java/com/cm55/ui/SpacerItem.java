/*
 * Creates an SWT Label showing the text. A named label is an anonymous subclass that relayouts
 * itself whenever its text changes, and it is bound to the field.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 文字列を表示するだけの要素。名前があればLabelをそのフィールドに設定する。
 */
public class SpacerItem extends LayoutItem {

  protected final String text;

  public SpacerItem(String name, String text) {
    super(name);
    this.text = text;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Label label = name == null ? new Label(parent, SWT.NONE) : new Label(parent, SWT.NONE) {
      // 名前のあるラベルは後で文字が変わる。変われば大きさに合わせて配置し直す
      @Override
      public void setText(String string) {
        super.setText(string);
        // Shell.layout with this control marks it changed and lays out its parent chain, so the
        // label grows or shrinks with the new text.
        getShell().layout(new Control[] { this });
      }

      @Override
      protected void checkSubclass() {
      }
    };
    label.setText(text);
    binder.bindField(name, label);
    return label;
  }
}
