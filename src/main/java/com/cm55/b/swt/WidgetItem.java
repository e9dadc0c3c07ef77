/*
 * Base for SWT-backed items. It holds the created control and links items into a tree through
 * parent and children. Containers register their sub-items with addChildren, and lookups walk up
 * the parent chain to find the enclosing WindowEvents, or a Shell when an item has no control yet.
 */
package com.cm55.b.swt;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gui.ItemParent;
import com.cm55.gui.WindowEvents;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;
import com.cm55.util.Notifier;

/**
 * WindowItemクラスのSWTコントロールを保持するもの。但しウィンドウの性質をもたないもの。
 * 内部で使用され、外部には開示されない。
 *
 */
abstract class WidgetItem<T extends Control> extends Notifier implements ItemParent {

  protected WidgetItem<?> parent;

  @SuppressWarnings("unchecked")
  protected ArrayList<WidgetItem> children = new ArrayList<>();

  protected T control;
  
  /** このアイテムを生成する */
  public abstract T realize(Composite parentComposite, boolean firstTime);

  /** コントロールを保持する */
  public T getControl() {
    return control;
  }
  
  protected void addChildren(WidgetItem... items) {
    for (WidgetItem item: items) {
      if (item == null) continue;
      // An item can have only one parent, and this assertion catches adding it to a second
      // container.
      assert item.parent == null;
      item.parent = this;
      children.add(item);
    }
  }

  private static final Logger logger = LoggerFactory.getLogger(WidgetItem.class);
  public ItemParent getParent() {
    return parent;
  }

  public WindowEvents getContainer() {
    WidgetItem item = this;
    // Returns the nearest item, starting with this one, that implements WindowEvents, or null once
    // the root has been passed.
    while (item != null) {
      if (item instanceof WindowEvents) return (WindowEvents)item;
      item = item.parent;
    }
    return null;
  }
  
  /** このアイテムに関連しているシェアルを捕捉する */
  public Shell getShell() {
    if (logger.isTraceEnabled()) logger.trace("" + this.getClass());
    if (control == null) {
      if (logger.isTraceEnabled()) logger.trace("Control is null ... " + this.getClass());
      // An item that is not yet realized uses the Shell of its nearest realized ancestor.
      return parent.getShell();
    }
    return control.getShell();
  }
  
  public Display getDisplay() { return getShell().getDisplay(); } 
}
