/*
 * Prompts for a whole amount and parses it; cancel gives null, and bad input gives null after an
 * error message.
 */
package com.cm55.gs.swt.dialog;

import org.eclipse.swt.widgets.Shell;

import com.cm55.ui.Dialogs;
import com.cm55.ui.InputDialog;

/**
 * 金額を入力するダイアログ。
 */
public class AmountInputDialog {

  private final Shell shell;
  private final String title;

  public AmountInputDialog(Shell shell, String title) {
    this.shell = shell;
    this.title = title;
  }

  /** 入力された金額。キャンセルされるか、数でなければnull */
  public Integer open() {
    String text = InputDialog.prompt(shell, title, title + "を入力してください", null);
    if (text == null) return null;
    try {
      // Example: " 1500 " gives 1500, while "1,500" shows the error and returns null.
      return Integer.valueOf(text.trim());
    } catch (NumberFormatException e) {
      Dialogs.showError(shell, "数値を入力してください");
      return null;
    }
  }
}
