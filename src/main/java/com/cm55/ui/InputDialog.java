/*
 * Builds a DialogShell with a single-line Text in its body and returns the typed text only when
 * the first button is pressed.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 一行の文字列を入力するダイアログ。
 */
public class InputDialog {

  /** 入力された文字列。キャンセルされればnull。initialは最初の値（nullなら空） */
  public static String prompt(Shell shell, String title, String message, String initial) {
    DialogShell dialog = new DialogShell(shell, title, SWT.NONE, message);
    Text text = new Text(dialog.body, SWT.BORDER | SWT.SINGLE);
    GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    data.widthHint = 300;
    text.setLayoutData(data);
    text.setText(initial == null ? "" : initial);
    text.selectAll();
    // The text is copied into a one-slot array on every Modify, because the lambda cannot assign a
    // local. This keeps the value at hand after open returns without reading the widget then.
    String[] value = {text.getText()};
    text.addListener(SWT.Modify, e -> value[0] = text.getText());
    return dialog.open("OK", "キャンセル") == 0 ? value[0] : null;
  }
}
