package com.cm55.b.swt;

import com.cm55.gui.RowItem;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 横一行に並べるグループ
 */
class RowPanel extends BaseContainer<Composite> implements RowItem {
  private static final Logger log = LoggerFactory.getLogger(RowPanel.class);

  public RowPanel(WidgetItem... items) {
    this.items = items;
    addChildren(items);
  }
  protected WidgetItem[] items;

  @Override
  public Composite realize(Composite parent, boolean realizing) {
    if (log.isTraceEnabled()) log.trace("realize " + parent +"," + realizing);
    Composite control = parent;
    // As in GridPanel, realizing false puts the layout on the parent itself.
    if (realizing) control = new Composite(parent, SWT.NONE);
    // A single row: items stand side by side in order, each stretched to the full row height.
    GridLayout l = new GridLayout(items.length, false);
    l.marginWidth = margin.width;
    l.marginHeight = margin.height;
    l.horizontalSpacing = spacing.horizontal;
    l.verticalSpacing = spacing.vertical;
    control.setLayout(l);

    for (int i = 0; i < items.length; i++) {
      Control c = items[i].realize(control, true);
      GridData data = new GridData();
      data.verticalAlignment = SWT.FILL;
      data.grabExcessVerticalSpace = true;
      c.setLayoutData(data);
    }
    return control;
  }
}
