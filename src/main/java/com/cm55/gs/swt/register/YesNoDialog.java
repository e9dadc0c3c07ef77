/*
 * Shows a DialogFrame with Yes and No buttons and returns true only for Yes, index 0; No or
 * closing the window gives false.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

import com.cm55.gs.orm.DbSession;

/**
 * レジの「はい」「いいえ」のダイアログ。
 */
public class YesNoDialog {

  /** 「はい」ならtrue */
  public static boolean confirm(Control parent, String title, String message, Font font, DbSession session) {
    DialogFrame frame = new DialogFrame(parent, title, message, session);
    return frame.open(font, "はい", "いいえ") == 0;
  }
}
