/*
 * Deletes all invoice preview records through their store, commits, and marks the progress
 * criteria done.
 */
package com.cm55.gs.setup;

import com.cm55.gs.db.customer.InvoicePreview;
import com.cm55.gs.orm.DbSession;
import com.cm55.util.Criteria;

/**
 * 顧客請求書のプレビューを全て削除する
 */
public class InvoicePreviewReset {

  private DbSession session;

  public InvoicePreviewReset(DbSession session) {
    this.session = session;
  }

  public void execute(Criteria progRoot) {
    if (progRoot == null) progRoot = new Criteria();
    InvoicePreview.Store store = session.getStore(InvoicePreview.class);
    store.clear(null);
    session.commit(null);
    progRoot.done();
  }
}
