/*
 * Maps a stored bill preview for one customer as raw bytes; the Store adds nothing to RecordStore.
 */
package com.cm55.gs.db.customer;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 顧客請求書のプレビュー
 */
@Table(name="gs_invoice_preview",store=InvoicePreview.Store.class,prefix="ivp",comment="顧客請求書プレビュー")
public class InvoicePreview extends DbRecord {

  @Column(ref=Customer.class,comment="顧客")
  public Long ivp_customer_id;

  /**
   * Nullable, so a row can exist before any preview bytes are saved.
   */
  @Column(nullable=true,comment="プレビュー")
  public byte[] ivp_data;

  public static class Store extends RecordStore<InvoicePreview> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
