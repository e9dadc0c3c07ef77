/*
 * Holds the main record ids behind a grid and loads joined records for each row: setIds hands the
 * ids to the subclass's load and then records the row count. A Part keeps its records aligned with
 * those rows, with null where a row has none.
 */
package com.cm55.gs.orm.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cm55.gs.orm.DbRecord;
import com.cm55.gs.orm.DbSession;
import com.cm55.gs.orm.RecordStore;

/**
 * 主レコードのIDの列と、行ごとにそれと結合したレコード（{@link Part}）の組。
 * {@link #setIds(Long[])}で主レコードのIDを設定すると、{@link #load(Long[])}が各部分を読み込む。
 */
public abstract class JoinedSet {

  protected final DbSession session;

  private int rowCount;

  protected JoinedSet(DbSession session) {
    this.session = session;
  }

  public DbSession getSession() {
    return session;
  }

  /** 行数 */
  public int getRowCount() {
    return rowCount;
  }

  /** 主レコードのIDを設定し、各部分を読み込む */
  public void setIds(Long[] ids) {
    // load runs first, so if it throws, the previous row count stays in place.
    load(ids);
    rowCount = ids.length;
  }

  /** 主レコードのIDの各部分を読み込む */
  protected abstract void load(Long[] ids);

  /**
   * 一つのレコードクラスの、行ごとのレコード。結合するレコードが無い行はnull。
   */
  public static class Part<T extends DbRecord> {

    private final DbSession session;
    private final Class<T> recordClass;
    private List<T> records = new ArrayList<>();

    public Part(DbSession session, Class<T> recordClass) {
      this.session = session;
      this.recordClass = recordClass;
    }

    /** 行のレコード。無ければnull */
    public T recordAt(int row) {
      return records.get(row);
    }

    /** 行ごとのID（nullは無し）のレコードを読み込む。同じIDは一度だけ読む */
    public void load(Long[] ids) {
      RecordStore<T> store = session.getStore(recordClass);
      Map<Long, T> loaded = new HashMap<>();
      List<T> list = new ArrayList<>();
      for (Long id: ids) {
        // Each distinct id is fetched only once, e.g. ids [5, null, 5] cause one store.get(5) and
        // give [r5, null, r5]; because containsKey is checked, a null result is remembered too.
        if (id != null && !loaded.containsKey(id)) loaded.put(id, store.get(id));
        list.add(id == null ? null : loaded.get(id));
      }
      // The old list is replaced only after every row has loaded, so a failing store.get leaves
      // the previous records in place.
      records = list;
    }
  }
}
