/*
 * A ChoicePanel, framed with the given title, whose choices are the PaymentMethods that findAll
 * returns, labelled by cpm_name. getMethod casts the selection back, giving null for 指定無し.
 */
package com.cm55.gs.swt.customer.receipt;

import com.cm55.gs.db.customer.PaymentMethod;
import com.cm55.gs.swt.choice.ChoicePanel;

/**
 * 入金方法の選択
 */
public class PaymentMethodPanel extends ChoicePanel {

  public PaymentMethodPanel(String title) {
    super(title);
  }

  @Override
  protected void setup() {
    super.setup();
    // Loaded after super.setup has hooked the combo listener; labels follow methods index by
    // index.
    PaymentMethod[] methods = session.<PaymentMethod.Store>getStore(PaymentMethod.class).findAll(null);
    String[] labels = new String[methods.length];
    for (int i = 0; i < methods.length; i++) labels[i] = methods[i].cpm_name;
    setChoices(methods, labels);
  }

  /** 選択された入金方法。無ければnull */
  public PaymentMethod getMethod() {
    return (PaymentMethod)getSelected();
  }
}
