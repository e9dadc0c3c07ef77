/*
 * Listener bound to one menu item. On selection it passes the item's fixed position to whatever
 * callback the owning PopupMenu holds at that moment, which is the one given by the latest show
 * call.
 */
package com.cm55.gs.swt.menu;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * ポップアップメニューの項目の選択を、その番号でコールバックに伝える。
 */
public class MenuHandler implements Listener {

  /** 選ばれた項目の番号を受ける */
  public interface Callback {
    void selected(Integer index);
  }

  private final PopupMenu menu;
  private final int index;

  MenuHandler(PopupMenu menu, int index) {
    this.menu = menu;
    this.index = index;
  }

  @Override
  public void handleEvent(Event e) {
    // If show has never been called, there is no callback and the selection is ignored.
    if (menu.callback != null) menu.callback.selected(index);
  }
}
