/*
 * Wraps an SWT push button. The label is kept in a field until realize creates the Button, and
 * each click is then dispatched as an ActionEvent whose source is this object.
 */
package com.cm55.b.swt;

import com.cm55.gui.ActionEvent;
import com.cm55.gui.ButtonItem;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * プッシュボタンを表す。
 * {@link Button}を包含する。 
 */
public class PushButton extends WidgetBase<Button> implements ButtonItem {

  /** ラベル */
  protected String text;
  
  public PushButton() {
    text = "";
  }
    
  /** ラベルを指定して生成する */
  public PushButton(String label) {
    this.text = label;      
  }
  
  public PushButton(String label, Object obj, String method) {
    this(label);
    // Passes obj and method to addListener for ActionEvent, so clicks dispatched by realize's
    // listener reach that handler.
    addListener(ActionEvent.class, obj, method);
  }
  

  @Override
  public Button getControl() {
    return super.getControl();
  }
  
  /** パラメータを元に初期化する。 */
  @Override
  public Button realize(Composite composite, boolean first) {
    assert first;

    // Style 0 sets no style bits, which gives SWT's default plain push button.
    int style = 0;
    control = new Button(composite, style);
    if (text != null) control.setText(text);
    
    control.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        dispatch(new ActionEvent(PushButton.this));
      }
    });
    
    return control;
  }

  @Override
  public void setText(String text) {
    this.text = text;
    // Before realize only the field changes, and realize applies it later.
    if (control != null) control.setText(text);
  }
}
