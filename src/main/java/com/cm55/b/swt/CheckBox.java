/*
 * Wraps an SWT check box: the label and a selection flag are held until realize creates the
 * Button. After that, selection reads and writes go to the Button, and each click is dispatched as
 * an ActionEvent with this object as its source.
 */
package com.cm55.b.swt;

import com.cm55.gui.ActionEvent;
import com.cm55.gui.Checkable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CheckBox extends WidgetBase<Button> implements Checkable {

  String text;

  public CheckBox(String label) {
    this.text = label;
  }
  
  boolean selected;
  
  public Button realize(Composite composite, boolean first) {
    assert first;
    
    int style = SWT.CHECK;
    
    control = new Button(composite, style);
    control.setText(text);
    // Applies a selection set before realize, so state chosen early is not lost.
    control.setSelection(selected);
    control.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        dispatch(new ActionEvent(CheckBox.this));
      }
    });
    
    return control;
  }
  
  @Override
  public Button getControl() {
    return super.getControl();
  }


  @Override
  public boolean getSelection() { return control != null? control.getSelection(): selected; }

  @Override
  public void setSelection(boolean value) {
    selected = value;
    if (control != null) control.setSelection(value);
  }
}
