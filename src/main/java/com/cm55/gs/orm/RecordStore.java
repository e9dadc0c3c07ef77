/*
 * Reads and writes the records of one table mapping through its session's prepared statements.
 * Tables flagged cached get an id-keyed map, so repeated loads return the same object. create and
 * insert register ids with the session, insert and delete keep the cache in step, and loaded
 * records carry the session so their write and delete find this store again.
 */
package com.cm55.gs.orm;

import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.cm55.util.Criteria;

/**
 * 一つのレコードクラスのストア。{@link DbSession#getStore(Class)}が、セッションにつき一つ作成する。
 * where引数はSQLの条件式。Criteriaは進捗であり、nullでよい。
 */
public class RecordStore<T extends DbRecord> {

  protected final DbSession session;
  protected final TableMapping mapping;

  /** cached=trueのテーブルの場合、読み込んだレコード */
  private final Map<Long, T> cache;

  public RecordStore(DbSession session, TableMapping mapping) {
    this.session = session;
    this.mapping = mapping;
    // A null cache means the table is not cached and every lookup reads the database.
    this.cache = mapping.isCached() ? new HashMap<>() : null;
  }

  public DbSession getSession() {
    return session;
  }

  public TableMapping getMapping() {
    return mapping;
  }

  /** 新たなIDを持つ、未書き込みのレコードを作成する */
  @SuppressWarnings("unchecked")
  public T create() {
    T rec = (T)mapping.newRecord();
    rec.session = session;
    rec.fresh = true;
    // The id is drawn and registered at once, before any insert. fresh makes the record's first
    // write an insert.
    rec.f_id = session.nextId();
    session.knowId(rec.f_id, mapping);
    return rec;
  }

  /** IDのレコード。無ければnull */
  public T get(Long id) {
    if (id == null) return null;
    // A cache hit skips the query. A miss loads the row by f_id, and loadWhere caches the result.
    if (cache != null && cache.containsKey(id)) return cache.get(id);
    T[] recs = loadWhere("f_id=?", id);
    return recs.length == 0 ? null : recs[0];
  }

  /** 条件に合う最初のレコード。無ければnull */
  public T findOne(String where) {
    T[] recs = loadWhere(where);
    // Every matching row is read, and the one with the lowest f_id is returned.
    return recs.length == 0 ? null : recs[0];
  }

  /** 条件に合うレコードをf_id順に */
  public T[] find(Criteria criteria, String where) {
    return loadWhere(where);
  }

  /** 全レコードをf_id順に */
  public T[] findAll(Criteria criteria) {
    return loadWhere(null);
  }

  /** IDの順に。無いIDは飛ばす */
  public T[] getAll(Criteria criteria, Long[] ids) {
    List<T> list = new ArrayList<>();
    for (Long id: ids) {
      // Each uncached id costs a separate query. Missing ids are skipped, so the result may be
      // shorter than ids.
      T rec = get(id);
      if (rec != null) list.add(rec);
    }
    return list.toArray(newArray(list.size()));
  }

  /** 全レコードを削除する */
  public void clear(Criteria criteria) {
    session.execute("delete from " + mapping.getTableName());
    if (cache != null) cache.clear();
  }

  /** 保持しているレコードを捨てる */
  void clearCache() {
    if (cache != null) cache.clear();
  }

  /** where（nullなら全件）のレコードをf_id順に読み込む */
  @SuppressWarnings("unchecked")
  protected T[] loadWhere(String where, Object... params) {
    String sql = "select * from " + mapping.getTableName() + (where == null ? "" : " where " + where) + " order by f_id";
    List<T> list = new ArrayList<>();
    try (PreparedStatement st = session.prepare(sql, params); ResultSet rs = st.executeQuery()) {
      while (rs.next()) {
        Long id = rs.getLong("f_id");
        // For a row already in the cache, the cached object is returned unchanged, so its
        // in-memory edits take precedence over the database values.
        T rec = cache == null ? null : cache.get(id);
        if (rec == null) {
          rec = (T)mapping.newRecord();
          for (TableMapping.DbField field: mapping.getFields()) field.set(rec, rs);
          // Loaded records keep fresh false, so a later write updates them.
          rec.session = session;
          if (cache != null) cache.put(id, rec);
        }
        list.add(rec);
      }
    } catch (SQLException ex) {
      throw new OrmException(sql, ex);
    }
    return list.toArray(newArray(list.size()));
  }

  @SuppressWarnings("unchecked")
  private T[] newArray(int size) {
    // Arrays are made with the entity class, so callers can cast them to the concrete record array
    // type.
    return (T[])Array.newInstance(mapping.getEntityClass(), size);
  }

  void insert(T rec) {
    if (rec.f_id == null) rec.f_id = session.nextId();
    List<TableMapping.DbField> fields = mapping.getFields();
    Object[] params = new Object[fields.size()];
    // Values are bound in getFields order, and the parameters of insertSql must follow that order.
    for (int i = 0; i < params.length; i++) params[i] = fields.get(i).get(rec);
    session.execute(mapping.insertSql, params);
    rec.fresh = false;
    session.knowId(rec.f_id, mapping);
    if (cache != null) cache.put(rec.f_id, rec);
  }

  void update(T rec) {
    List<TableMapping.DbField> fields = mapping.getFields();
    Object[] params = new Object[fields.size()];
    // Example with fields f_id, a and b: the params are a, b, f_id. The first field is left out
    // and the id is bound last, for the where clause of updateSql.
    for (int i = 1; i < params.length; i++) params[i - 1] = fields.get(i).get(rec);
    params[params.length - 1] = rec.f_id;
    session.execute(mapping.updateSql, params);
  }

  void delete(T rec) {
    session.execute("delete from " + mapping.getTableName() + " where f_id=?", rec.f_id);
    if (cache != null) cache.remove(rec.f_id);
  }
}
