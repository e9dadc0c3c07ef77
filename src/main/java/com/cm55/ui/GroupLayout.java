/*
 * Realizes each non-null item into a wrapping, margin-free RowLayout composite and centers the
 * items vertically. Children may carry GridData from their own realize, so each control's layout
 * data is converted to RowData or cleared before RowLayout uses it.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 要素を横に並べ、幅が足りなければ折り返す。nullの要素は飛ばす。
 */
public class GroupLayout extends LayoutItem {

  protected final LayoutItem[] items;

  public GroupLayout(LayoutItem... items) {
    super(null);
    this.items = items;
  }

  @Override
  protected Control realize(Composite parent, PanelBinder binder) {
    Composite c = new Composite(parent, SWT.NONE);
    RowLayout layout = new RowLayout();
    layout.center = true;
    layout.marginLeft = layout.marginTop = layout.marginRight = layout.marginBottom = 0;
    c.setLayout(layout);
    for (LayoutItem item: items) {
      if (item == null) continue;
      Control control = binder.realize(item, c);
      // 要素の決めた幅（TextItem等）は残す
      Object data = control.getLayoutData();
      // Only the width hint survives: a TextItem of width 8 keeps its 80 px hint, and its height
      // is left to the control. Any other layout data is replaced by null.
      control.setLayoutData(data instanceof GridData ? new RowData(((GridData)data).widthHint, SWT.DEFAULT) : null);
    }
    return c;
  }
}
