/*
 * A join record linking a Person to a MailAddress. MailAddress.delete removes these rows for its
 * address before deleting itself.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 個人とメールアドレスの結び付け
 */
@Table(name="br_person_mail",store=PersonMail.Store.class,prefix="pml",comment="個人メール")
public class PersonMail extends DbRecord {

  @Column(ref=Person.class,comment="個人")
  public Long pml_person_id;

  @Column(ref=MailAddress.class,comment="メールアドレス")
  public Long pml_mail_id;

  public static class Store extends RecordStore<PersonMail> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
