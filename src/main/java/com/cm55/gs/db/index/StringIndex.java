/*
 * Maps gs_string_index, whose rows pair a text with a record id, and lets the store resolve a text
 * to the records of one class.
 */
package com.cm55.gs.db.index;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;

/**
 * 文字列（追加のバーコード等）からレコードを引く索引。一つの文字列が複数のレコードを指しうる。
 */
@Table(name="gs_string_index",store=StringIndex.Store.class,prefix="six",comment="文字列索引")
public class StringIndex extends DbRecord {

  @Column(size=100,comment="文字列")
  public String six_text = "";

  @Column(comment="レコード")
  public Long six_record_id;

  public static class Store extends RecordStore<StringIndex> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** 文字列の指すレコードのうち、そのクラスのもの */
    @SuppressWarnings("unchecked")
    public <T> T[] find(String text, Class<T> cls) {
      List<T> list = new ArrayList<>();
      for (StringIndex index: loadWhere("six_text=?", text)) {
        // Each id is resolved through the session whatever its table. Records of other classes are
        // skipped, so a text shared by goods and other records yields only the requested class.
        DbRecord rec = session.getRecord(index.six_record_id);
        if (cls.isInstance(rec)) list.add(cls.cast(rec));
      }
      return list.toArray((T[])Array.newInstance(cls, list.size()));
    }
  }
}
