package com.cm55.b.swt;

import com.cm55.gui.ActionEvent;
import com.cm55.gui.TextInput;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextArea extends WidgetBase<Text> implements TextInput {

  private int textLimit;
  
  /** コンポーネントを生成する。 */
  @Override
  public Text realize(Composite composite, boolean first) {
    assert first; // 自前のコントロールが存在するので
    
    // The field is multi-line, wraps long lines and scrolls vertically inside a border.
    int style = SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER; 
    control = new Text(composite, style);

    control.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // A multi-line Text sends no selection events, so each change of its text is forwarded as
        // an ActionEvent with this field as its source.
        dispatch(new ActionEvent(TextArea.this));
      }});
    return control;
  }
  
  @Override
  public Text getControl() {
    return super.getControl();
  }

  @Override
  public TextInput reset() { 
    return this;
  }

  @Override
  public TextInput append(String line) { 
    return this;
  }

  @Override
  public TextInput setTextLimit(int value) {
    // The limit is only stored here; realize does not pass it to the Text.
    textLimit = value;
    return this;
  }
  
  @Override
  public int getTextLimit() {
    return textLimit;
  }
}
