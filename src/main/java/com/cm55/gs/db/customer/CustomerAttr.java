/*
 * Maps the one-per-customer sales attribute row, holding the default issued document; its Store
 * finds it by customer and can build a new one in memory.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客の販売属性。顧客に一つ。
 */
@Table(name="gs_customer_attr",store=CustomerAttr.Store.class,prefix="cat",comment="顧客属性")
public class CustomerAttr extends DbRecord {

  @Column(unique=true,ref=Customer.class,comment="顧客")
  public Long cat_customer_id;

  @Column(comment="既定の発行書類")
  public InvoiceType cat_invoice_type = InvoiceType.NONE;

  public InvoiceType getInvoiceType() {
    return cat_invoice_type;
  }

  public void setInvoiceType(InvoiceType type) {
    cat_invoice_type = type;
  }

  public static class Store extends RecordStore<CustomerAttr> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 顧客の属性。無い時、createなら新たに作成する（書き込まない）、そうでなければnull */
    public CustomerAttr find(Long customerId, boolean create) {
      CustomerAttr[] found = loadWhere("cat_customer_id=?", customerId);
      // cat_customer_id is unique, so at most one row can match.
      if (found.length > 0) return found[0];
      if (!create) return null;
      // Created but not written; the caller writes it after setting fields, otherwise it is lost.
      CustomerAttr attr = create();
      attr.cat_customer_id = customerId;
      return attr;
    }
  }
}
