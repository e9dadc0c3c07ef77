/*
 * Lays its items out in a two-column grid so they pair up row by row, each item left aligned and
 * vertically centered at its natural size.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 見出しと値の対を一行ずつ並べる。要素は見出し、値、見出し、値…の順。
 */
public class GridLayout extends LayoutItem {

  protected final LayoutItem[] items;

  public GridLayout(LayoutItem[] items) {
    super(null);
    this.items = items;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    // With two columns, an odd item count leaves the last row's value cell empty.
    Composite c = composite(parent, 2);
    for (LayoutItem item: items) place(binder.realize(item, c), false, false);
    return c;
  }
}
