/*
 * A modal dialog frame built in two steps. The constructor lays out a two-column grid with an icon
 * cell, a wrapping message, and a full-width body composite for callers to fill. open then adds a
 * right-aligned row of buttons, packs the shell, centers it over the parent and runs its own event
 * loop until the shell is disposed. Each button stores its index in result before closing, so open
 * can return which button was pressed.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * メッセージとボタンを持つモーダルダイアログの枠。{@link #body}に入力欄等を追加できる。
 * {@link #open}は閉じられるまで戻らない。
 */
class DialogShell {

  final Shell shell;

  /** メッセージの下の領域 */
  final Composite body;

  /**
   * Stays -1 when the dialog is closed in any way other than a button, such as the title bar.
   */
  private int result = -1;

  /** iconはSWT.ICON_*、無ければSWT.NONE */
  DialogShell(Shell parent, String title, int icon, String message) {
    int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
    // With no parent the shell is created on the current thread's display, so a parentless dialog
    // must be built on the UI thread.
    shell = parent == null ? new Shell(Display.getCurrent(), style) : new Shell(parent, style);
    shell.setText(title);
    shell.setLayout(new GridLayout(2, false));
    Image image = icon == SWT.NONE ? null : shell.getDisplay().getSystemImage(icon);
    // The icon label is created even without an image, so the message always lands in the second
    // column.
    Label iconLabel = new Label(shell, SWT.NONE);
    if (image != null) iconLabel.setImage(image);
    Label messageLabel = new Label(shell, SWT.WRAP);
    messageLabel.setText(message == null ? "" : message);
    body = new Composite(shell, SWT.NONE);
    body.setLayout(new GridLayout(1, false));
    // Spanning both columns puts the body under the icon and message, and lets it take any extra
    // space.
    body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
  }

  /** buttonsを並べて表示し、押されたボタンの番号を返す。ボタン以外で閉じられたら-1 */
  int open(String... buttons) {
    Composite bar = new Composite(shell, SWT.NONE);
    bar.setLayout(new RowLayout());
    bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
    for (int i = 0; i < buttons.length; i++) {
      final int index = i;
      Button button = new Button(bar, SWT.PUSH);
      button.setText(buttons[i]);
      button.addListener(SWT.Selection, e -> {
        result = index;
        shell.close();
      });
      // The first button becomes the shell's default button, so Enter presses it.
      if (i == 0) shell.setDefaultButton(button);
    }
    shell.pack();
    Shell parent = (Shell)shell.getParent();
    if (parent != null) {
      Rectangle p = parent.getBounds();
      Point size = shell.getSize();
      // Centers the dialog over the parent; for example, a parent at x 100 and width 800 with a
      // dialog width of 300 gives x = 100 + (800 − 300) / 2 = 350.
      shell.setLocation(p.x + (p.width - size.x) / 2, p.y + (p.height - size.y) / 2);
    }
    Display display = shell.getDisplay();
    shell.open();
    while (!shell.isDisposed()) {
      // readAndDispatch handles pending events, and sleep waits when none are queued, so the loop
      // does not spin.
      if (!display.readAndDispatch()) display.sleep();
    }
    return result;
  }
}
