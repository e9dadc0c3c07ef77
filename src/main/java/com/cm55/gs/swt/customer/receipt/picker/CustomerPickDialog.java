/*
 * Lets the user pick one customer from the full customer list in a modal window. open loads every
 * customer and, once the window closes, returns the pick or null.
 */
package com.cm55.gs.swt.customer.receipt.picker;

import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.swt.BaseWindow;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.ComponentRef;
import com.cm55.ui.ListBox;
import com.cm55.ui.PanelBinder;
import com.cm55.ui.ViewHolder;
import com.cm55.util.Bindable;
import com.cm55.ui.BorderItem;
import com.cm55.window.Window;

/**
 * 顧客を一人選ぶダイアログ
 */
public class CustomerPickDialog extends BaseWindow {

  @Bindable public ListBox customerList;

  private Customer[] customers;
  private Customer picked;

  public CustomerPickDialog(Control parent) {
    super(parent, "顧客選択", Window.Modality.PRIMARY_MODAL, true);
    addButton("閉じる", this::close);
    new PanelBinder().bind(content, this, new ViewHolder(new BorderItem.Vertical(null,
      new ComponentRef("customerList", ListBox.class), new ButtonItem(null, "選択", "pick"))));
  }

  /** 選ばれた顧客。閉じられればnull */
  public Customer open(DbSession session) {
    customers = session.<Customer.Store>getStore(Customer.class).findAll(null);
    String[] items = new String[customers.length];
    // Item i shows the customer code, a full-width space and the name, so list indexes match the
    // customers array one to one.
    for (int i = 0; i < customers.length; i++) items[i] = customers[i].cst_code + "　" + customers[i].getName();
    customerList.setItems(items);
    shell.setSize(400, 400);
    open();
    return picked;
  }

  private void pick() {
    int index = customerList.getSelectionIndex();
    // With nothing selected the index is -1 and the dialog simply stays open.
    if (index < 0) return;
    picked = customers[index];
    close();
  }
}
