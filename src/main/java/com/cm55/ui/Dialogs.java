/*
 * Static helpers that open modal message dialogs through DialogShell, each choosing a title, an
 * SWT icon and button labels; confirm turns the index of the pressed button into a boolean.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * メッセージのダイアログ。どれも閉じられるまで戻らない。
 */
public class Dialogs {

  /** エラーを示す */
  public static void showError(Shell shell, String message) {
    new DialogShell(shell, "エラー", SWT.ICON_ERROR, message).open("OK");
  }

  /** 「はい」が押されればtrue */
  public static boolean confirm(Shell shell, String message) {
    // open returns the index of the pressed button among its labels, so only index 0, the first
    // label, gives true.
    return new DialogShell(shell, "確認", SWT.ICON_QUESTION, message).open("はい", "いいえ") == 0;
  }

  /** 知らせる */
  public static void showMessage(Control control, String message) {
    new DialogShell(control.getShell(), "情報", SWT.ICON_INFORMATION, message).open("OK");
  }

  /** 警告する */
  public static void warn(Control control, String message) {
    new DialogShell(control.getShell(), "警告", SWT.ICON_WARNING, message).open("OK");
  }

  /** 音で知らせる */
  public static void beep(Control control) {
    control.getDisplay().beep();
  }
}
