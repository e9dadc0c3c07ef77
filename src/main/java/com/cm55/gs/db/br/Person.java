/*
 * An individual with a name and an optional reading, indexed by SearchIndex through
 * getSearchTexts.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.kana.KanaConverter;

/**
 * 個人。名前は「姓　名」、読みはカタカナ。
 */
@Table(name="br_person",store=Person.Store.class,prefix="psn",comment="個人")
public class Person extends DbRecord implements SearchIndex.Source {

  @Column(size=60,comment="名前")
  public String psn_name = "";

  @Column(size=60,nullable=true,comment="読み")
  public String psn_yomi;

  /** 読みを設定する。ひらがなはカタカナにする */
  public void setYomi(String yomi) {
    // Null stays null; any other text goes through KanaConverter.convert, so stored readings
    // follow the katakana rule.
    psn_yomi = yomi == null ? null : KanaConverter.convert(yomi);
  }

  @Override
  public String[] getSearchTexts() {
    return new String[] { psn_name, psn_yomi };
  }

  public static class Store extends RecordStore<Person> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }
  }
}
