/*
 * Realizes the items side by side in a horizontal SashForm whose dividers the user can drag.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 要素を横に並べ、境界を動かせるようにする。weightsは各要素の幅の比。
 */
public class SplitLayout extends LayoutItem {

  protected final LayoutItem[] items;
  protected final int[] weights;

  public SplitLayout(LayoutItem[] items, int... weights) {
    super(null);
    this.items = items;
    this.weights = weights;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
    for (LayoutItem item: items) binder.realize(item, sash);
    // setWeights needs one weight per child control, so weights must match items in count or
    // SashForm throws. Weights 1 and 3 give a quarter and three quarters of the width.
    sash.setWeights(weights);
    return sash;
  }
}
