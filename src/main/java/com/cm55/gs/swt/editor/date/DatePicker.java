/*
 * Shows a modal calendar dialog just under a given control and runs its own event loop until the
 * dialog closes, then returns the chosen date or null. Double-clicking a day (default selection)
 * and the OK button share one action, which stores the date and closes. Cancel only closes, so the
 * result stays null.
 */
package com.cm55.gs.swt.editor.date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.cm55.util.EDate;

/**
 * カレンダーで日付を選ぶダイアログ。
 */
public class DatePicker {

  /** 選べる日付の範囲 */
  public enum Mode {
    /** 制限無し */
    DONTCARE
  }

  /** controlの近くに開き、選ばれた日付を返す。キャンセルされればnull */
  public static EDate pick(Control control, Mode mode) {
    Shell shell = new Shell(control.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    shell.setText("日付選択");
    shell.setLayout(new GridLayout(2, true));
    DateTime calendar = new DateTime(shell, SWT.CALENDAR);
    calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    // This is a one-element holder because the lambdas can only capture effectively final locals.
    // It stays null unless the OK action runs.
    EDate[] picked = {null};
    Runnable ok = () -> {
      // DateTime months are zero-based, so January (0) becomes month 1 here.
      picked[0] = new EDate(calendar.getYear(), calendar.getMonth() + 1, calendar.getDay());
      shell.close();
    };
    calendar.addListener(SWT.DefaultSelection, e -> ok.run());
    Button okButton = new Button(shell, SWT.PUSH);
    okButton.setText("OK");
    okButton.addListener(SWT.Selection, e -> ok.run());
    Button cancel = new Button(shell, SWT.PUSH);
    cancel.setText("キャンセル");
    cancel.addListener(SWT.Selection, e -> shell.close());
    shell.pack();
    // The point (0, height) in control coordinates is the control's bottom-left corner, so the
    // dialog opens directly below it.
    shell.setLocation(control.toDisplay(0, control.getSize().y));
    shell.open();
    Display display = shell.getDisplay();
    // The event loop spins here until close() disposes the shell, so pick returns only after OK,
    // double-click or cancel.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    return picked[0];
  }
}
