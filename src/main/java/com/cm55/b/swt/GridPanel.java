/*
 * Lays out its items in a single column. realize installs a one-column GridLayout built from the
 * inherited margin and spacing, then realizes each item into the composite in array order and
 * makes it fill the column's width.
 */
package com.cm55.b.swt;

import com.cm55.gui.GridItem;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 格子枠を表現するグループ
 */
class GridPanel extends BaseContainer implements GridItem {
  private static final Logger log = LoggerFactory.getLogger(GridPanel.class);

  public GridPanel(WidgetItem... items) {
    this.items = items;
    addChildren(items);
  }
  protected WidgetItem[] items;

  @Override
  public Composite realize(Composite parent, boolean realizing) {
    if (log.isTraceEnabled()) log.trace("realize " + parent +"," + realizing);
    Composite control = parent;
    if (realizing) control = new Composite(parent, SWT.NONE);
    GridLayout l = new GridLayout(1, false);
    l.marginWidth = margin.width;
    l.marginHeight = margin.height;
    l.horizontalSpacing = spacing.horizontal;
    l.verticalSpacing = spacing.vertical;
    control.setLayout(l);


    for (int i = 0; i < items.length; i++) {
      Control c = items[i].realize(control, true);
      GridData data = new GridData();
      data.horizontalAlignment = SWT.FILL;
      // Grabbing excess space lets the column widen with the composite, and FILL stretches each
      // item across it; each item's height stays its preferred height.
      data.grabExcessHorizontalSpace = true;
      c.setLayoutData(data);
    }
    return control;
  }

}
