/*
 * Event object for a button-style action; it adds nothing beyond the source that EventObject
 * already holds.
 */
package com.cm55.gui;

import java.util.EventObject;

/** ボタン等が操作された。sourceは操作されたアイテム */
public class ActionEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public ActionEvent(Object source) {
    super(source);
  }
}
