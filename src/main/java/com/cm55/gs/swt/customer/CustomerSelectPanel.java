/*
 * Shows the chosen customer's name next to 選択 and 解除 buttons, whose items name the pick and clear
 * methods. pick asks the subclass's pickCustomer, passing the pick button as parent, and clear
 * resets the choice to none. Both go through setCustomer, which updates the field and the label
 * and then fires CustomerEvent; getCustomer reads the field.
 */
package com.cm55.gs.swt.customer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.ButtonItem;
import com.cm55.ui.GroupLayout;
import com.cm55.ui.LabelItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.TextLabel;
import com.cm55.util.Bindable;

/**
 * 顧客の選択。「選択」で{@link #pickCustomer(Control)}が選んだ顧客を、「解除」で指定無しを設定し、
 * {@link CustomerEvent}を通知する。
 */
public abstract class CustomerSelectPanel extends BaseEditor {

  /** 顧客が変わった */
  public static class CustomerEvent {
  }

  @Bindable public TextLabel customerLabel;
  @Bindable public Button pickButton;

  private Customer customer;

  public CustomerSelectPanel() {
    panelItem = new PanelItem(this, new GroupLayout(
      new LabelItem("customerLabel", "指定無し　　　　　　　　"),
      new ButtonItem("pickButton", "選択", "pick"),
      new ButtonItem(null, "解除", "clear")));
  }

  /** 顧客を選ばせる。選ばれなければnull */
  protected abstract Customer pickCustomer(Control parent);

  /** 選択された顧客。無ければnull */
  public Customer getCustomer() {
    return customer;
  }

  private void pick() {
    Customer picked = pickCustomer(pickButton);
    // A null pick, meaning nothing was chosen, leaves the current customer as it is and fires no
    // event.
    if (picked != null) setCustomer(picked);
  }

  private void clear() {
    setCustomer(null);
  }

  private void setCustomer(Customer customer) {
    this.customer = customer;
    customerLabel.setText(customer == null ? "指定無し" : customer.getName());
    // The event carries no data, so listeners call getCustomer. It also fires when clear runs
    // while no customer is set.
    fireEvent(new CustomerEvent());
  }
}
