/*
 * Maps gs_supplier: suppliers that each point at a Customer record used as the payee, plus flags
 * and format texts for order mail and notification mail.
 */
package com.cm55.gs.db.supplier;

import com.cm55.gs.db.customer.Customer;
import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 仕入先。支払先としての顧客レコードを持つ。
 */
@Table(name="gs_supplier",store=Supplier.Store.class,prefix="sup",comment="仕入先")
public class Supplier extends DbRecord {

  @Column(ref=Customer.class,comment="支払先としての顧客")
  public Long sup_customer_id;

  @Column(comment="発注メールを送る")
  public boolean sup_order_mail_enabled;

  /**
   * The column is nullable, so a supplier may have no format text.
   */
  @Column(size=100,nullable=true,comment="発注メールの書式")
  public String sup_order_mail_format;

  @Column(comment="通知メールを送る")
  public boolean sup_notify_mail_enabled;

  @Column(size=100,nullable=true,comment="通知メールの書式")
  public String sup_notify_mail_format;

  public Customer getCustomer() {
    // Resolves the payee through Customer.Store's get, using the id held in sup_customer_id.
    Customer.Store store = getSession().getStore(Customer.class);
    return store.get(sup_customer_id);
  }

  public static class Store extends RecordStore<Supplier> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
