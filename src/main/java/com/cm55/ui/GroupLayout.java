package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 要素を横に並べる。nullの要素は飛ばす。
 */
public class GroupLayout extends LayoutItem {

  protected final LayoutItem[] items;

  public GroupLayout(LayoutItem... items) {
    super(null);
    this.items = items;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    int count = 0;
    for (LayoutItem item: items) if (item != null) count++;
    Composite c = composite(parent, count);
    for (LayoutItem item: items) {
      if (item != null) place(binder.realize(item, c), false, false);
    }
    return c;
  }
}
