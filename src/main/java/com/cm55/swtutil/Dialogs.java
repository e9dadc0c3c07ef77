/*
 * Static SWT helpers: one sets the shell's IME input mode each time a given control gains focus,
 * and the other beeps through the control's display.
 */
package com.cm55.swtutil;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;

/**
 * SWTコントロールの補助
 */
public class Dialogs {

  /**
   * flagsはSWTのIME入力モード（SWT.NATIVE、SWT.PHONETIC、SWT.ALPHA等）で、controlがフォーカスを得るたびに
   * シェルに設定する。0であれば何もしない。
   */
  public static void applyFlags(Control control, int flags) {
    if (flags == 0) return;
    control.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // The mode is applied at each focus gain, so it is restored even after another control has
        // switched the shell to a different mode.
        control.getShell().setImeInputMode(flags);
      }
    });
  }

  /** 警告音を鳴らす */
  public static void beep(Control control) {
    control.getDisplay().beep();
  }
}
