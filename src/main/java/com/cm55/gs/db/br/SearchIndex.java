/*
 * Holds one row per searchable text of a record: the record's class name, its id, and the text
 * with whitespace removed. Store.rebuild regenerates the rows for the given classes from
 * getSearchTexts. It reports progress through a Criteria tree with one child per class, counting
 * one step per record.
 */
package com.cm55.gs.db.br;

import com.cm55.gs.orm.Column;
import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;
import com.cm55.gs.orm.Table;
import com.cm55.gs.orm.TableMapping;
import com.cm55.util.Criteria;

/**
 * 名称検索のインデックス。レコードの名称・読みから空白を除いたもの一つが一行。
 */
@Table(name="br_search_index",store=SearchIndex.Store.class,prefix="six",comment="名称検索インデックス")
public class SearchIndex extends DbRecord {

  /** インデックスされるレコード */
  public interface Source {
    /** 検索対象の文字列。nullは飛ばす */
    String[] getSearchTexts();
  }

  @Column(size=200,comment="レコードのクラス名")
  public String six_class;

  @Column(ref={Person.class,Group.class},comment="レコード")
  public Long six_record_id;

  @Column(size=200,comment="検索文字列")
  public String six_text;

  public static class Store extends RecordStore<SearchIndex> {
    public Store(DbSession session, TableMapping mapping) {
      super(session, mapping);
    }

    /** classesのレコードのインデックスを作り直す */
    public void rebuild(Criteria progRoot, Class<?>[] classes) {
      // A null root is replaced with a fresh Criteria, so the counting below needs no null checks.
      if (progRoot == null) progRoot = new Criteria();
      Criteria progArray = progRoot.createChild(null, classes.length);
      for (Class<?> cls: classes) {
        // Old rows for the class are dropped first, so repeated rebuilds leave no duplicates.
        session.execute("delete from br_search_index where six_class=?", cls.getName());
        RecordStore<?> store = session.getStore(cls);
        DbRecord[] records = store.findAll(null);
        Criteria counter = progArray.createChild(null, records.length);
        for (DbRecord rec: records) {
          // The cast requires every given class to implement Source.
          for (String text: ((Source)rec).getSearchTexts()) {
            if (text == null) continue;
            SearchIndex index = create();
            index.six_class = cls.getName();
            index.six_record_id = rec.f_id;
            index.six_text = text.replaceAll("[\\s　]", "");
            index.write(null);
          }
          counter.inc();
        }
        counter.done();
      }
    }
  }
}
