/*
 * Component around an SWT Label whose setText relayouts the parent, so the label's size follows
 * its text.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 文字列を表示する部品。文字列を変えると親の配置をやり直す。
 */
public class TextLabel extends Component {

  private Label label;

  @Override
  protected Control createControl(Composite parent) {
    return label = new Label(parent, SWT.NONE);
  }

  public void setText(String text) {
    label.setText(text);
    // Without the relayout, the label keeps its old size and longer text is cut off.
    label.getParent().layout();
  }
}
