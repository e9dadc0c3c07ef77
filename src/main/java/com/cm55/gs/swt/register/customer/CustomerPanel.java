/*
 * Shows the selected customer's code, name and points in a labelled row, and keeps that customer
 * for building a RewardsModel.
 */
package com.cm55.gs.swt.register.customer;

import org.eclipse.swt.widgets.Label;

import com.cm55.gs.bl.trade.RewardsModel;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.LabeledItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpacerItem;
import com.cm55.util.Bindable;

/**
 * レジの販売の顧客の表示。コード、名前、保持ポイント。
 */
public class CustomerPanel extends BaseEditor {

  @Bindable
  public Label customerLabel;

  private Customer customer;

  public CustomerPanel() {
    panelItem = new PanelItem(this, new LabeledItem(null, "顧客", new SpacerItem("customerLabel", "")));
  }

  /** 顧客。nullなら無し */
  public void setCustomerId(Long id) {
    customer = session.getById(id);
    // When getById yields null the label is cleared, and getRewardsModel then receives a null
    // customer.
    customerLabel.setText(customer == null ? "" : customer.cst_code + "　" + customer.getName() + "　保持ポイント：" + customer.cst_points);
  }

  /** 顧客のポイント */
  public RewardsModel getRewardsModel() {
    return new RewardsModel(customer);
  }
}
