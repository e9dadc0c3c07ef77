/*
 * Immutable carrier of the customer, payment method and bank that ReceiveDialog shows and copies
 * into the entry; method must not be null.
 */
package com.cm55.gs.swt.customer.receipt.entry;

import com.cm55.gs.db.bank.SourceBank;
import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.db.customer.PaymentMethod;

/**
 * 入金ダイアログへの入力。顧客と金融機関はnullでよい
 */
public class ReceiveInput {
  public final Customer customer;
  public final PaymentMethod method;
  public final SourceBank bank;

  public ReceiveInput(Customer customer, PaymentMethod method, SourceBank bank) {
    this.customer = customer;
    this.method = method;
    this.bank = bank;
  }
}
