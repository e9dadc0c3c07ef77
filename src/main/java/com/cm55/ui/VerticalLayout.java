/*
 * Stacks non-null items in a one-column, margin-free grid; each item fills the width but keeps its
 * natural height.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 要素を縦に並べる。各要素は幅いっぱいに広がる。nullの要素は飛ばす。
 */
public class VerticalLayout extends LayoutItem {

  protected final LayoutItem[] items;

  public VerticalLayout(LayoutItem... items) {
    super(null);
    this.items = items;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Composite c = composite(parent, 1);
    for (LayoutItem item: items) {
      // place replaces any layout data the child set itself, such as a TextItem width hint.
      if (item != null) place(binder.realize(item, c), true, false);
    }
    return c;
  }
}
