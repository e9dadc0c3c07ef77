/*
 * Wraps an SWT drop-down Combo as a widget item; realize must be called with first true and
 * creates the Combo directly under the parent.
 */
package com.cm55.b.swt;

import com.cm55.gui.ComboItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * コンボボックス
 */
class ComboField extends WidgetBase<Combo> implements ComboItem {

  public ComboField() {
  }

  @Override
  public Combo realize(Composite parent, boolean first) {
    assert first;
    control = new Combo(parent, SWT.DROP_DOWN);
    return control;
  }
}
