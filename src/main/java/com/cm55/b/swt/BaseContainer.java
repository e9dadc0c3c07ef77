/*
 * Base for container items; it holds the margin and spacing that subclasses may copy into their
 * layouts, and both default to 5 by 5 pixels.
 */
package com.cm55.b.swt;

import com.cm55.gui.Container;
import com.cm55.gui.Margin;
import com.cm55.gui.Spacing;

import org.eclipse.swt.widgets.Composite;

/**
 * 各枠を表現するグループ
 */
abstract class BaseContainer<T extends Composite> extends WidgetItem<T> implements Container {
  
  protected Margin margin = new Margin(5,5);
  protected Spacing spacing = new Spacing(5, 5);
 
  public void setMargin(Margin margin) {
    this.margin = margin;
  }

  public void setSpacing(Spacing spacing) {
    this.spacing = spacing;
  }

}
