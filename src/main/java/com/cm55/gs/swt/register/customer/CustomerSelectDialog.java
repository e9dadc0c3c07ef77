/*
 * Turns user input into one customer: it prompts when no input was given, looks up by code or by
 * name, and shows a SelectDialog when several match.
 */
package com.cm55.gs.swt.register.customer;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.register.SelectDialog;
import com.cm55.ui.InputDialog;

/**
 * レジで顧客を選ぶ。
 */
public class CustomerSelectDialog {

  /**
   * inputが顧客コードならその顧客、そうでなければ名前にinputを含む顧客。inputがnullならコードか名前を尋ねる。
   * 複数なら一覧から選ばせる。キャンセルならnull。無ければその旨をメッセージとする例外。
   */
  public static Customer select(Control parent, Font font, DbSession session, String input) {
    if (input == null) {
      input = InputDialog.prompt(parent.getShell(), "顧客選択", "顧客コードか名前（の一部）を入力してください", null);
      if (input == null) return null;
    }
    Customer.Store store = session.getStore(Customer.class);
    Customer[] found;
    // Only 1 to 9 digits are read as a code, which keeps Integer.valueOf within int range; "123"
    // searches code 123, while "A12" or a 10-digit string searches names.
    if (input.matches("\\d{1,9}")) {
      Customer customer = store.findByCode(Integer.valueOf(input));
      found = customer == null ? new Customer[0] : new Customer[] { customer };
    } else {
      found = store.findByName(input);
    }
    // No match throws instead of returning null, so callers can tell it apart from cancel.
    if (found.length == 0) throw new IllegalArgumentException("該当する顧客がありません：" + input);
    if (found.length == 1) return found[0];
    String[] labels = new String[found.length];
    for (int i = 0; i < found.length; i++) labels[i] = found[i].cst_code + " " + found[i].getName();
    return SelectDialog.select(parent, "顧客選択", labels, found, font, session);
  }
}
