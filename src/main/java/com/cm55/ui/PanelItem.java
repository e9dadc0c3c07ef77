/*
 * Realizes its child with the binder's target switched to owner, so field and handler names inside
 * resolve against owner.
 */
package com.cm55.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 中の要素のフィールドとハンドラを、ownerに結びつける要素。エディタの配置の最も外側に置く。
 */
public class PanelItem extends LayoutItem {

  protected final Object owner;
  protected final LayoutItem item;

  public PanelItem(Object owner, LayoutItem item) {
    super(null);
    this.owner = owner;
    this.item = item;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    return binder.realize(owner, item, parent);
  }
}
