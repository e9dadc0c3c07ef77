/*
 * A single e-mail address record, stored in a size-limited column and defaulting to empty.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * メールアドレス
 */
@Table(name="br_mail_address",store=MailAddress.Store.class,prefix="mad",comment="メールアドレス")
public class MailAddress extends DbRecord {

  @Column(size=200,comment="アドレス")
  public String mad_address = "";

  /** 削除する。このアドレスへの個人の結び付け（PersonMail）も削除する */
  @Override
  public void delete(Object sender) {
    // Link rows pointing at this address are removed first, so none is left referring to a deleted
    // address.
    getSession().execute("delete from br_person_mail where pml_mail_id=?", f_id);
    super.delete(sender);
  }

  public static class Store extends RecordStore<MailAddress> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
