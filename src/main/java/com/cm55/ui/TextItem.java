/*
 * Creates a bordered single-line Text, binds it to the field, and gives it a width hint derived
 * from the character count.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 一行の入力欄。nameのフィールドにTextを設定する。widthは文字数で表した幅。
 */
public class TextItem extends LayoutItem {

  protected final int width;

  public TextItem(String name, int width) {
    super(name);
    this.width = width;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
    GridData data = new GridData();
    // Ten pixels per character, so width 8 gives an 80 px hint. GroupLayout keeps this hint, while
    // place in VerticalLayout or GridLayout replaces the layout data.
    data.widthHint = width * 10;
    text.setLayoutData(data);
    binder.bindField(name, text);
    return text;
  }
}
