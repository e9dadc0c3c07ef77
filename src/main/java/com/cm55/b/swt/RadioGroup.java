/*
 * Groups its items in a RadioComposite and remembers the selected index, which defaults to -1, so
 * a selection made before realize is applied once the composite exists.
 */
package com.cm55.b.swt;

import com.cm55.gui.Margin;
import com.cm55.gui.RadioGroupItem;
import com.cm55.gui.Spacing;

import org.eclipse.swt.widgets.Composite;

public class RadioGroup extends WidgetBase<RadioComposite> implements RadioGroupItem {
  
  private int selection = -1;
  private WidgetItem[] items;
  
  public RadioGroup(WidgetItem... items) {
    this.items = items;
    addChildren(items);
  }
  @Override
  public RadioComposite getControl() {
    return super.getControl();
  }
  
  public void setSpacing(Spacing c) {
    
  }

  public void setMargin(Margin m) {
    
  }
  
  @Override
  public RadioComposite realize(Composite parent, boolean realizing) {
    control = new RadioComposite(parent);
    for (WidgetItem item: items) item.realize(control, true);
    // The selection is applied after every item is realized, so the index can refer to any of
    // them.
    control.select(selection);
    return control;
  }
  
  public void select(int index) {
    selection = index;
    if (control != null) control.select(index);
  }
  
  public int getSelection() {
    return selection;
  }
  
  
}
