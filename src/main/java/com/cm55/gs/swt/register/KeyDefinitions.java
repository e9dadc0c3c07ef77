/*
 * Maps key codes to register functions. The no-argument constructor fills in the default layout,
 * and the class is serializable so it can be kept as a preference. Each key has at most one
 * function, but one function may have several keys. Lookup by key is a direct map get, while
 * lookup by function scans the entries in KeyCode enum order.
 */
package com.cm55.gs.swt.register;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.cm55.ui.KeyCode;

/**
 * レジのキーの割り当て。設定（Prefs）として保持し、無ければ既定の割り当て。
 */
public class KeyDefinitions implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * EnumMap iterates in KeyCode declaration order, and that order decides which key getKey finds
   * first and the order of the getKeys result.
   */
  private final Map<KeyCode, RegisterFunction> map = new EnumMap<>(KeyCode.class);

  /** 既定の割り当て */
  public KeyDefinitions() {
    // Flat pairs of key, then function; the length must stay even, and a key listed twice keeps
    // its last function.
    Object[] defaults = {
      KeyCode.ENTER, RegisterFunction.ENTER, KeyCode.KEYPAD_ENTER, RegisterFunction.ENTER2,
      KeyCode.ESC, RegisterFunction.ESCAPE, KeyCode.INSERT, RegisterFunction.MANKEN,
      KeyCode.UP, RegisterFunction.PREVIOUS_LINE, KeyCode.DOWN, RegisterFunction.NEXT_LINE,
      KeyCode.F1, RegisterFunction.HELP, KeyCode.F2, RegisterFunction.CUSTOMER_SELECT,
      KeyCode.F3, RegisterFunction.GOODS_SELECT, KeyCode.F4, RegisterFunction.SUSPEND_SESSION,
      KeyCode.F5, RegisterFunction.SELECT_CASHDESK_1, KeyCode.F6, RegisterFunction.SELECT_CASHDESK_2,
      KeyCode.F7, RegisterFunction.SELECT_CASHDESK_3, KeyCode.F8, RegisterFunction.SELECT_CASHDESK_4,
      KeyCode.F9, RegisterFunction.ENSURE_SUBTOTAL, KeyCode.F10, RegisterFunction.CHANGE_DISCOUNT_RATE,
      KeyCode.F11, RegisterFunction.CHANGE_DISCOUNT_PRICE, KeyCode.F12, RegisterFunction.DELETE_ALL_ITEMS,
      KeyCode.SHIFT_F1, RegisterFunction.CUSTOMER_HISTORY, KeyCode.SHIFT_F2, RegisterFunction.USE_POINTS,
      KeyCode.SHIFT_F3, RegisterFunction.GOODS_INFO, KeyCode.SHIFT_F4, RegisterFunction.RECEIVE_BY_METHOD,
      KeyCode.SHIFT_F5, RegisterFunction.ITEM_COUNT_1, KeyCode.SHIFT_F6, RegisterFunction.ITEM_COUNT_2,
      KeyCode.SHIFT_F7, RegisterFunction.ITEM_COUNT_3, KeyCode.SHIFT_F8, RegisterFunction.ITEM_COUNT_4,
      KeyCode.SHIFT_F9, RegisterFunction.SUBTOTAL_DISCOUNT_RATE, KeyCode.SHIFT_F10, RegisterFunction.SUBTOTAL_DISCOUNT_PRICE,
      KeyCode.SHIFT_F11, RegisterFunction.TAX_DISCOUNT, KeyCode.SHIFT_F12, RegisterFunction.SUBTOTAL_TAX_DISCOUNT,
      KeyCode.DELETE, RegisterFunction.DELETE_ONE_ITEM, KeyCode.HOME, RegisterFunction.CHANGE_ITEM_PRICE,
      KeyCode.END, RegisterFunction.CREDIT_SALE, KeyCode.PAGE_UP, RegisterFunction.AKNOWREDGMENT,
      KeyCode.PAGE_DOWN, RegisterFunction.PRINT_RECEIPT, KeyCode.KEYPAD_MULTIPLY, RegisterFunction.ITEM_COUNT_INPUT,
      KeyCode.KEYPAD_SUBTRACT, RegisterFunction.TOGGLE_RETURN_MODE, KeyCode.KEYPAD_DIVIDE, RegisterFunction.CHANGE_ALL_METHOD,
      KeyCode.KEYPAD_ADD, RegisterFunction.OPEN_DRAWER,
    };
    // If a pair is written in the wrong order, the casts throw ClassCastException during
    // construction.
    for (int i = 0; i < defaults.length; i += 2) map.put((KeyCode)defaults[i], (RegisterFunction)defaults[i + 1]);
  }

  /** キーの機能。無ければnull */
  public RegisterFunction getFunction(KeyCode key) {
    return map.get(key);
  }

  /** 機能の（最初の）キー。無ければdefaultKey */
  public KeyCode getKey(RegisterFunction function, KeyCode defaultKey) {
    // Returns the key with the lowest enum ordinal among the keys bound to function; identity
    // comparison is enough for enum constants.
    for (Map.Entry<KeyCode, RegisterFunction> e: map.entrySet()) if (e.getValue() == function) return e.getKey();
    return defaultKey;
  }

  /** 機能のいずれかに割り当てられたキー */
  public KeyCode[] getKeys(RegisterFunction[] functions) {
    List<KeyCode> keys = new ArrayList<>();
    for (Map.Entry<KeyCode, RegisterFunction> e: map.entrySet()) {
      // The output follows KeyCode order, not the order of functions, and a function repeated in
      // the array adds its keys twice.
      for (RegisterFunction f: functions) if (e.getValue() == f) keys.add(e.getKey());
    }
    return keys.toArray(new KeyCode[0]);
  }
}
