/*
 * Shows the group, group members, points and receivable balance of the customer given to
 * setCustomer. reset reloads the customer by f_id from the session, then loads its group and that
 * group's members. With no customer, or none found, all four labels are cleared. With no group,
 * the group and member labels are empty while points and receivable still show.
 */
package com.cm55.gs.swt.customer.receipt;

import com.cm55.gs.bl.receipt.ReconcileModel;
import com.cm55.gs.db.br.Group;
import com.cm55.gs.db.br.GroupMember;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.swt.editor.BaseEditor;
import com.cm55.ui.GridLayout;
import com.cm55.ui.LabelItem;
import com.cm55.ui.LayoutItem;
import com.cm55.ui.PanelItem;
import com.cm55.ui.SpacerItem;
import com.cm55.ui.TextLabel;
import com.cm55.util.Bindable;

/**
 * 選択顧客の関連グループとそのメンバー、保持ポイント、売掛残高の表示
 */
public class CustomerInfoPanel extends BaseEditor {

  @Bindable public TextLabel groupLabel;
  @Bindable public TextLabel memberLabel;
  @Bindable public TextLabel pointsLabel;
  @Bindable public TextLabel receivableLabel;

  private Customer customer;

  public CustomerInfoPanel() {
    panelItem = new PanelItem(this, new GridLayout(new LayoutItem[] {
      new SpacerItem(null, "グループ："), new LabelItem("groupLabel", ""),
      new SpacerItem(null, "メンバー："), new LabelItem("memberLabel", ""),
      new SpacerItem(null, "保持ポイント："), new LabelItem("pointsLabel", ""),
      new SpacerItem(null, "売掛残高："), new LabelItem("receivableLabel", "")
    }));
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
    reset();
  }

  /** 顧客を読み直して表示し直す */
  public void reset() {
    // Reading by f_id makes the labels come from the session's copy, not from the object passed to
    // setCustomer.
    Customer c = customer == null ? null : session.<Customer>getById(customer.f_id);
    Group group = c == null ? null : session.<Group>getById(c.cst_group_id);
    StringBuilder members = new StringBuilder();
    if (group != null) {
      for (GroupMember m: session.<GroupMember.Store>getStore(GroupMember.class).findByGroup(group.f_id)) {
        // Each member reads as the person's name, then "（title）" when grm_title is not empty, then
        // a space.
        members.append(m.getPerson().psn_name).append(m.grm_title.isEmpty() ? "" : "（" + m.grm_title + "）").append(" ");
      }
    }
    groupLabel.setText(group == null ? "" : group.grp_name);
    memberLabel.setText(members.toString());
    pointsLabel.setText(c == null ? "" : c.cst_points.format());
    // The balance is computed by ReconcileModel from the session each time reset runs.
    receivableLabel.setText(c == null ? "" : ReconcileModel.getReceivable(session, c).format());
  }
}
