/*
 * Enumerates the keys the program can bind to actions, each pairing an SWT key code with the exact
 * modifier state it needs and a display label. of scans every constant to map a key event to one
 * of them. FUNCTION_KEYS and CONTROL_KEYS together split all constants into unshifted F keys and
 * the rest.
 */
package com.cm55.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * 機能を割り当てるキー。SWTのキーコードと修飾キー（Shift）の組。
 */
public enum KeyCode {
  F1(SWT.F1, 0, "F1"), F2(SWT.F2, 0, "F2"), F3(SWT.F3, 0, "F3"), F4(SWT.F4, 0, "F4"),
  F5(SWT.F5, 0, "F5"), F6(SWT.F6, 0, "F6"), F7(SWT.F7, 0, "F7"), F8(SWT.F8, 0, "F8"),
  F9(SWT.F9, 0, "F9"), F10(SWT.F10, 0, "F10"), F11(SWT.F11, 0, "F11"), F12(SWT.F12, 0, "F12"),
  SHIFT_F1(SWT.F1, SWT.SHIFT, "S-F1"), SHIFT_F2(SWT.F2, SWT.SHIFT, "S-F2"), SHIFT_F3(SWT.F3, SWT.SHIFT, "S-F3"),
  SHIFT_F4(SWT.F4, SWT.SHIFT, "S-F4"), SHIFT_F5(SWT.F5, SWT.SHIFT, "S-F5"), SHIFT_F6(SWT.F6, SWT.SHIFT, "S-F6"),
  SHIFT_F7(SWT.F7, SWT.SHIFT, "S-F7"), SHIFT_F8(SWT.F8, SWT.SHIFT, "S-F8"), SHIFT_F9(SWT.F9, SWT.SHIFT, "S-F9"),
  SHIFT_F10(SWT.F10, SWT.SHIFT, "S-F10"), SHIFT_F11(SWT.F11, SWT.SHIFT, "S-F11"), SHIFT_F12(SWT.F12, SWT.SHIFT, "S-F12"),
  ENTER(SWT.CR, 0, "Enter"), KEYPAD_ENTER(SWT.KEYPAD_CR, 0, "テンキーEnter"), ESC(SWT.ESC, 0, "Esc"),
  INSERT(SWT.INSERT, 0, "Ins"), DELETE(SWT.DEL, 0, "Del"), HOME(SWT.HOME, 0, "Home"), END(SWT.END, 0, "End"),
  PAGE_UP(SWT.PAGE_UP, 0, "PgUp"), PAGE_DOWN(SWT.PAGE_DOWN, 0, "PgDn"), UP(SWT.ARROW_UP, 0, "↑"), DOWN(SWT.ARROW_DOWN, 0, "↓"),
  KEYPAD_ADD(SWT.KEYPAD_ADD, 0, "＋"), KEYPAD_SUBTRACT(SWT.KEYPAD_SUBTRACT, 0, "－"),
  KEYPAD_MULTIPLY(SWT.KEYPAD_MULTIPLY, 0, "×"), KEYPAD_DIVIDE(SWT.KEYPAD_DIVIDE, 0, "÷");

  /** ファンクションキー。F1が1番 */
  public static final KeyCode[] FUNCTION_KEYS = { F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12 };

  /** ファンクションキー以外 */
  public static final KeyCode[] CONTROL_KEYS = {
    SHIFT_F1, SHIFT_F2, SHIFT_F3, SHIFT_F4, SHIFT_F5, SHIFT_F6, SHIFT_F7, SHIFT_F8, SHIFT_F9, SHIFT_F10, SHIFT_F11, SHIFT_F12,
    ENTER, KEYPAD_ENTER, ESC, INSERT, DELETE, HOME, END, PAGE_UP, PAGE_DOWN, UP, DOWN,
    KEYPAD_ADD, KEYPAD_SUBTRACT, KEYPAD_MULTIPLY, KEYPAD_DIVIDE
  };

  /** SWTのキーコード */
  public final int code;

  /** 修飾キー（SWT.SHIFT等） */
  public final int modifiers;

  /** 表示 */
  public final String label;

  KeyCode(int code, int modifiers, String label) {
    this.code = code;
    this.modifiers = modifiers;
    this.label = label;
  }

  /** キーイベントのキー。無ければnull */
  public static KeyCode of(Event e) {
    for (KeyCode key: values()) {
      // Modifiers must match exactly after masking off non-modifier state such as mouse buttons.
      // Shift+F1 gives SHIFT_F1, while Ctrl+F1 or Shift+Ctrl+F1 gives null. No two constants share
      // both code and modifiers.
      if (key.code == e.keyCode && key.modifiers == (e.stateMask & SWT.MODIFIER_MASK)) return key;
    }
    return null;
  }
}
