/*
 * Removes stored mail addresses in two passes and then commits. The first pass sets to null every
 * column that references MailAddress in the mapped tables, except in the PersonMail table, and
 * then deletes every MailAddress row. The second pass clears the order and notification mail
 * settings of suppliers. Each pass reports to its own one-unit progress child.
 */
package com.cm55.gs.setup;

import com.cm55.gs.db.br.MailAddress;
import com.cm55.gs.db.br.PersonMail;
import com.cm55.gs.db.supplier.Supplier;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.Criteria;
import com.cm55.util.Logger;
import com.cm55.util.LoggerFactory;

/**
 * メールアドレスを全てリセットする
 */
public class MailAddressReset {

  private static final Logger logger = LoggerFactory.getLogger(MailAddressReset.class);

  private DbSession session;

  public MailAddressReset(DbSession session) {
    this.session = session;
  }

  public void resetMailAddresses(Criteria progRoot)  {
    if (progRoot == null) progRoot = new Criteria();
    Criteria progArray = progRoot.createChild(null,2);

    clearGeneralMail(progArray.createChild("一般メール削除",1));
    clearSupplierMail(progArray.createChild("仕入先メール削除",1));
    session.commit(null);
    progRoot.done();
  }

  /**
   * 全テーブルから、メールアドレスを削除する。
   */
  private void clearGeneralMail(Criteria info) {

    TableMapping mapping =
        TableMapping.forClass(MailAddress.class);

    // mapping for each table
    for (TableMapping from: mapping.allMappings()) {
      // ignoring person mail table
      if (from.getEntityClass() == PersonMail.class) continue;

      // For nullable fields
      StringBuilder fields = null;
      // Builds a comma-separated assignment list; for example, two referencing columns a and b
      // give "a=null,b=null". Tables with no such column leave fields null and are skipped.
      for (TableMapping.DbField dbField: from.getFields()) {
        if (!dbField.getReferencedClasses().contains(MailAddress.class)) continue;

        if (fields == null) fields = new StringBuilder();
        else fields.append(",");
        // With assertions enabled, a non-nullable referencing column stops the run here instead of
        // producing an update that sets it to null.
        assert(dbField.isNullable());
        fields.append(dbField.getColumnName()+"=null");
      }
      if (fields == null) continue;

      String sql = "update "+from.getTableName()+" set "+fields;
      session.execute(sql);
    }

    // 既にあるメールアドレスを削除する
    MailAddress.Store store = session.getStore(MailAddress.class);
    // References are cleared before the rows are deleted, so no updated column still points at a
    // removed address.
    for (MailAddress mail: store.findAll(null)) {
      mail.delete(null);
    }
    session.commit(null);
    info.done();
  }

  /**
   * 仕入先のメール設定を削除する
   */
  private void clearSupplierMail(Criteria info) {
    Supplier.Store store = session.getStore(Supplier.class);
    for (Supplier supplier: store.findAll(null)) {
      // Suppliers whose flags are already off and whose formats are already null are skipped, so
      // only changed suppliers are written.
      if (
        !supplier.sup_order_mail_enabled &&
        supplier.sup_order_mail_format == null &&
        !supplier.sup_notify_mail_enabled &&
        supplier.sup_notify_mail_format == null) continue;
        supplier.sup_order_mail_enabled = false;
        supplier.sup_order_mail_format = null;
        supplier.sup_notify_mail_enabled = false;
        supplier.sup_notify_mail_format = null;

        supplier.write(null);
    }
    session.commit(null);
    info.done();
  }




}
