/*
 * Asks for a payment method through SelectDialog, then repeats NumberInputDialog until the amount
 * is a non-negative int or the user cancels, and returns both as a Pair.
 */
package com.cm55.gs.swt.register.method;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.db.value.GsMoney;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.register.NumberInputDialog;
import com.cm55.gs.swt.register.SelectDialog;
import com.cm55.util.Pair;

/**
 * レジで支払方法とその金額を入力する。
 */
public class PaymentMethodDialog {

  /** 支払方法（nonCashなら現金を除く）を選ばせ、金額（０以上の整数）を尋ねる。キャンセルならnull */
  public static Pair<PaymentMethod, GsMoney> select(Control parent, Font font, DbSession session, boolean nonCash) {
    PaymentMethod[] methods = session.<PaymentMethod.Store>getStore(PaymentMethod.class).getAll(nonCash);
    String[] labels = new String[methods.length];
    // Labels follow the order of methods, so the value SelectDialog returns is the method at the
    // chosen position.
    for (int i = 0; i < methods.length; i++) labels[i] = methods[i].cpm_name;
    PaymentMethod method = SelectDialog.select(parent, "支払方法", labels, methods, font, session);
    if (method == null) return null;
    String message = method.cpm_name + "の金額を入力してください";
    while (true) {
      // manken is false, so the ten-thousand key does nothing in this prompt.
      String value = NumberInputDialog.input(parent, "支払方法", message, font, session, false);
      if (value == null) return null;
      try {
        // Empty text or "12.5" throw and "-3" fails the check, so all three reach the retry
        // message; "0" is accepted.
        int amount = Integer.parseInt(value);
        if (amount >= 0) return new Pair<>(method, new GsMoney(amount));
      } catch (NumberFormatException e) {
      }
      message = "金額が不適当です。" + method.cpm_name + "の金額を入力してください";
    }
  }
}
