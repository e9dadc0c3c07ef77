/*
 * Puts one item into a composite with a default GridLayout, so the item keeps its natural size at
 * the top left while the wrapper takes whatever space its parent gives it.
 */
package com.cm55.ui.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelBinder;

/**
 * 要素を広げずに本来の大きさで左上に置く。
 */
public class ItemWrapper extends LayoutItem {

  protected final LayoutItem item;

  public ItemWrapper(LayoutItem item) {
    super(null);
    this.item = item;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayout(new GridLayout());
    // Layout data is set on the child here because realize leaves it to the parent, and this
    // replaces whatever the child set. Unlike composite(), the default GridLayout keeps its
    // margins.
    binder.realize(item, c).setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
    return c;
  }
}
