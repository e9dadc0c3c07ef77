package com.cm55.b.swt;

import com.cm55.gui.ScrollItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 内容が収まらない時にスクロールバーを出すパネル
 */
class ScrollPanel extends WidgetItem<ScrolledComposite> implements ScrollItem {

  protected WidgetItem item;

  public ScrollPanel(WidgetItem item) {
    this.item = item;
    addChildren(item);
  }

  @Override
  public ScrolledComposite realize(Composite parent, boolean realizing) {
    // When realizing is false the parent gets a FillLayout, so the scroller fills it.
    if (!realizing) parent.setLayout(new FillLayout());
    control = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
    Control content = item.realize(control, true);
    control.setContent(content);
    // The content fills the visible area, but not below its preferred size; beyond that it scrolls.
    control.setExpandHorizontal(true);
    control.setExpandVertical(true);
    control.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    return control;
  }
}
