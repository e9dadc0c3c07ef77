/*
 * Wraps a bordered, multi-line, word-wrapping SWT Text as a Component. getText and setEnabled
 * forward to that Text, so both need createControl to have run first.
 */
package com.cm55.gs.swt.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import com.cm55.ui.Component;

/**
 * 複数行の文字列の入力欄。
 */
public class TextEdit extends Component {

  private Text text;

  @Override
  protected Control createControl(Composite parent) {
    return text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP);
  }

  public String getText() {
    return text.getText();
  }

  public void setEnabled(boolean enabled) {
    text.setEnabled(enabled);
  }
}
