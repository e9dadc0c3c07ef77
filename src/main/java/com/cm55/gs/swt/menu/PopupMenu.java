/*
 * Builds a pop-up menu with one push item per label, each with its own MenuHandler that carries
 * the item's index. show stores the callback shared by all these handlers and places the menu
 * under a control.
 */
package com.cm55.gs.swt.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * コントロールの下に出すメニュー。選ばれた項目の番号をコールバックに与える。
 */
public class PopupMenu {

  /** メニュー。項目はラベルの順 */
  public final Menu menu;

  /**
   * Package-private so that MenuHandler can read it; each show call replaces it.
   */
  MenuHandler.Callback callback;

  public PopupMenu(Shell shell, String[] labels) {
    menu = new Menu(shell, SWT.POP_UP);
    for (int i = 0; i < labels.length; i++) {
      MenuItem item = new MenuItem(menu, SWT.PUSH);
      item.setText(labels[i]);
      item.addListener(SWT.Selection, new MenuHandler(this, i));
    }
  }

  /** controlの下に出す。alignがSWT.RIGHTならcontrolの右端から、そうでなければ左端から */
  public void show(Control control, int align, MenuHandler.Callback callback) {
    this.callback = callback;
    Rectangle b = control.getBounds();
    // Bounds are in parent coordinates, so the point is converted through the parent. For example,
    // bounds (10, 20, 80, 24) with RIGHT give the parent point (90, 44).
    Point p = control.getParent().toDisplay(align == SWT.RIGHT ? b.x + b.width : b.x, b.y + b.height);
    menu.setLocation(p);
    menu.setVisible(true);
  }
}
