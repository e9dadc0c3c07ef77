/*
 * Opens a DialogFrame with one right-aligned text field and OK and Cancel buttons, and returns the
 * field's last text when OK or an Enter key closes it.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import com.cm55.gs.orm.DbSession;
import com.cm55.ui.KeyCode;

/**
 * レジの数値の入力のダイアログ。
 */
public class NumberInputDialog {

  /**
   * 入力された文字列（空もある）。キャンセルならnull。mankenなら万券キーで一万円を入力できる（現金の預かり）。
   */
  public static String input(Control parent, String title, String message, Font font, DbSession session, boolean manken) {
    DialogFrame frame = new DialogFrame(parent, title, message, session);
    Text text = new Text(frame.body, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
    GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    data.widthHint = 200;
    text.setLayoutData(data);
    frame.handleKeys(text);
    if (manken) {
      text.addListener(SWT.KeyDown, e -> {
        // The frame's KeyDown listener was added first and ignores MANKEN, so this key only fills
        // in 10000 and does not close the dialog.
        if (frame.keys.getFunction(KeyCode.of(e)) == RegisterFunction.MANKEN) text.setText("10000");
      });
    }
    // An array holds the text so the lambda can write it. It is updated on every Modify, so the
    // value can still be read after the shell has disposed the field.
    String[] value = {""};
    text.addListener(SWT.Modify, e -> value[0] = text.getText());
    return frame.open(font, "OK", "キャンセル") == 0 ? value[0] : null;
  }
}
