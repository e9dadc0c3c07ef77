/*
 * Builds a modal dialog shell with a wrapping message label, a body composite that callers fill,
 * and a button row that open adds. Callers create the frame, add controls to body, route their
 * keys through handleKeys if needed, and then call open. open runs its own event loop until the
 * shell is disposed. finish records the button index and closes the shell, so result stays -1 when
 * the window is closed any other way. The key map is read from preferences through the session
 * when the frame is built.
 */
package com.cm55.gs.swt.register;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.cm55.gs.db.Prefs;
import com.cm55.gs.orm.DbSession;
import com.cm55.ui.KeyCode;

/**
 * レジのダイアログの枠。メッセージ、本体（{@link #body}）、ボタンの行を持つ。
 * 本体の入力欄では、レジのキーの割り当て（{@link KeyDefinitions}）のENTERとENTER2が最初のボタン、ESCAPEが閉じる。
 */
class DialogFrame {

  final Shell shell;
  final Composite body;
  final KeyDefinitions keys;
  /**
   * Stays -1 until finish sets a button index; open returns this value after the shell is gone.
   */
  private int result = -1;

  DialogFrame(Control parent, String title, String message, DbSession session) {
    shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    shell.setText(title);
    shell.setLayout(new GridLayout(1, false));
    new Label(shell, SWT.WRAP).setText(message);
    body = new Composite(shell, SWT.NONE);
    body.setLayout(new GridLayout(1, false));
    body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    keys = Prefs.get(session, KeyDefinitions.class, true);
  }

  /** 入力欄controlのキーを扱う */
  void handleKeys(Control control) {
    // Cancelling traversal makes Enter and Esc reach the KeyDown listener below, instead of moving
    // focus or being handled as dialog keys.
    control.addListener(SWT.Traverse, e -> e.doit = false);
    control.addListener(SWT.KeyDown, e -> {
      RegisterFunction f = keys.getFunction(KeyCode.of(e));
      if (f == RegisterFunction.ENTER || f == RegisterFunction.ENTER2) finish(0);
      else if (f == RegisterFunction.ESCAPE) finish(-1);
    });
  }

  /** ボタンの番号resultで閉じる */
  void finish(int result) {
    // A disposed shell means the dialog has already finished, so a later key or button event
    // cannot overwrite result.
    if (shell.isDisposed()) return;
    this.result = result;
    shell.close();
  }

  /** buttonsを並べて開き、閉じられるまで待つ。押されたボタンの番号、他で閉じられれば-1 */
  int open(Font font, String... buttons) {
    Composite bar = new Composite(shell, SWT.NONE);
    bar.setLayout(new RowLayout());
    bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
    for (int i = 0; i < buttons.length; i++) {
      int index = i;
      Button button = new Button(bar, SWT.PUSH);
      button.setText(buttons[i]);
      // Each listener captures its own copy of the loop index, so the first button yields 0 and
      // the second yields 1.
      button.addListener(SWT.Selection, e -> finish(index));
    }
    // Applied after the button row exists so that the buttons get the font too; a null font leaves
    // the system fonts.
    Fonts.apply(shell, font);
    shell.pack();
    shell.open();
    Display display = shell.getDisplay();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    return result;
  }
}
