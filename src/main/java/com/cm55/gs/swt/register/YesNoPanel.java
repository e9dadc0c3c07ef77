/*
 * Lays out Yes and No buttons in one group. The yes and no methods fire an Event whose flag is
 * true or false, so listeners need only one event type.
 */
package com.cm55.gs.swt.register;

import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.PanelItem;

/**
 * 「はい」「いいえ」のボタン。押されると{@link Event}を通知する。
 */
public class YesNoPanel extends BaseEditor {

  public static class Event {
    /** 「はい」か */
    public final boolean yes;

    Event(boolean yes) {
      this.yes = yes;
    }
  }

  public YesNoPanel() {
    panelItem = new PanelItem(this, new GroupLayout(new ButtonItem(null, "はい", "yes"), new ButtonItem(null, "いいえ", "no")));
  }

  void yes() {
    fireEvent(new Event(true));
  }

  void no() {
    fireEvent(new Event(false));
  }
}
