/*
 * Wraps one JDBC connection with auto-commit off and lazily creates one RecordStore per record
 * class. Every SQL parameter goes through prepare, which converts it with TableMapping.toSql and
 * binds it by position. The session also remembers which table owns each id; create, insert and
 * findTable fill this map, and getRecord uses it to find a record of any table from its id alone.
 */
package com.cm55.gs.orm;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一つのJDBC接続（自動コミットはオフ）。{@link Database#openSession()}で開く。
 * SQLの値はパラメータ（?）で渡す。EDate等の値、enum（序数）、値型はそのまま渡せる。
 */
public class DbSession implements AutoCloseable {

  private final Database database;
  private final Connection connection;

  /** レコードクラスごとのストア */
  private final Map<Class<?>, RecordStore<?>> stores = new HashMap<>();

  /** IDがどのテーブルのものか、分かっているもの */
  private final Map<Long, TableMapping> idTables = new HashMap<>();

  DbSession(Database database, Connection connection) {
    this.database = database;
    this.connection = connection;
  }

  /** このセッションで操作している画面等。無ければnull */
  private Object context;

  public void setContext(Object context) {
    this.context = context;
  }

  public Database getDatabase() {
    return database;
  }

  /** レコードクラスのストア。@Table(store=...)のクラスを、このセッションに一つ作成する */
  @SuppressWarnings("unchecked")
  public <S extends RecordStore<?>> S getStore(Class<?> recordClass) {
    RecordStore<?> store = stores.get(recordClass);
    if (store == null) {
      TableMapping mapping = TableMapping.forClass(recordClass);
      try {
        // The store class needs a public constructor taking (DbSession, TableMapping). The result
        // is cast unchecked, so asking for the wrong store type fails with ClassCastException at
        // the caller.
        store = mapping.getStoreClass().getConstructor(DbSession.class, TableMapping.class).newInstance(this, mapping);
      } catch (ReflectiveOperationException ex) {
        throw new OrmException(recordClass.getName(), ex);
      }
      stores.put(recordClass, store);
    }
    return (S)store;
  }

  /** {@link #getStore(Class)}と同じ。イベントを通知するストアの呼び名 */
  public <S extends RecordStore<?>> S getManager(Class<?> recordClass) {
    return getStore(recordClass);
  }

  public void commit(Object sender) {
    try {
      connection.commit();
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  /** 未コミットの変更を捨てる。保持しているレコードも捨てる */
  void rollback() {
    try {
      connection.rollback();
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
    // Records and ids created since the last commit may no longer exist after a rollback, so both
    // the store caches and the id map are dropped.
    clearCache();
    idTables.clear();
  }

  /** 保持しているレコードを捨てる */
  public void clearCache() {
    for (RecordStore<?> store: stores.values()) store.clearCache();
  }

  /** データが変更されたことを知らせる。保持しているレコードを捨て、以後は読み直させる */
  public void fireChanged(Object sender) {
    clearCache();
  }

  /** トランザクションを開始する。commitしなかった変更はrollbackで捨てられる */
  public Transaction beginTransaction() {
    return new Transaction(this);
  }

  /** 問い合わせ。結果は必ずcloseすること */
  public QueryResult query(String sql, Object... params) {
    // The statement has to stay open while the caller reads the rows, so it is closed here only
    // when the query fails. Otherwise QueryResult.close closes it.
    PreparedStatement st = prepare(sql, params);
    try {
      return new QueryResult(st, st.executeQuery());
    } catch (SQLException ex) {
      try {
        st.close();
      } catch (SQLException ignored) {
      }
      throw new OrmException(sql, ex);
    }
  }

  /** 更新。更新行数を返す */
  public int execute(String sql, Object... params) {
    try (PreparedStatement st = prepare(sql, params)) {
      return st.executeUpdate();
    } catch (SQLException ex) {
      throw new OrmException(sql, ex);
    }
  }

  /** 最初のカラムの値の配列 */
  @SuppressWarnings("unchecked")
  public <V> V[] selectValues(Class<V> cls, String sql, Object... params) {
    List<V> list = new ArrayList<>();
    try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
      while (rs.next()) list.add(rs.getObject(1, cls));
    } catch (SQLException ex) {
      throw new OrmException(sql, ex);
    }
    // The array is created with the runtime type cls, so the unchecked cast really yields a V[].
    return list.toArray((V[])Array.newInstance(cls, list.size()));
  }

  /** IDのレコードを、それがどのテーブルにあっても得る。無ければnull */
  public DbRecord getRecord(Long id) {
    if (id == null) return null;
    // The id map is checked first, so only an unknown id costs the union query in findTable.
    TableMapping mapping = idTables.get(id);
    if (mapping == null) mapping = findTable(id);
    if (mapping == null) return null;
    return getStore(mapping.getEntityClass()).get(id);
  }

  /** {@link #getRecord(Long)}と同じ */
  @SuppressWarnings("unchecked")
  public <T extends DbRecord> T getById(Long id) {
    return (T)getRecord(id);
  }

  @Override
  public void close() {
    try {
      connection.close();
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  /** 全テーブルを一度に調べ、IDを持つテーブルを得る */
  private TableMapping findTable(Long id) {
    List<TableMapping> mappings = TableMapping.all();
    if (mappings.isEmpty()) return null;
    StringBuilder sql = new StringBuilder();
    Object[] params = new Object[mappings.size()];
    for (int i = 0; i < mappings.size(); i++) {
      if (i > 0) sql.append(" union all ");
      // Example with tables T and U: "select 0 from T where f_id=? union all select 1 from U where
      // f_id=?", with the id bound twice. The number in the first row indexes the same mappings
      // list.
      sql.append("select " + i + " from " + mappings.get(i).getTableName() + " where f_id=?");
      params[i] = id;
    }
    try (PreparedStatement st = prepare(sql.toString(), params); ResultSet rs = st.executeQuery()) {
      if (!rs.next()) return null;
      TableMapping mapping = mappings.get(rs.getInt(1));
      // Remembering the table spares the query on later lookups of this id.
      knowId(id, mapping);
      return mapping;
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  void knowId(Long id, TableMapping mapping) {
    idTables.put(id, mapping);
  }

  /** 新たなID */
  long nextId() {
    // One sequence serves every table, which keeps ids unique across tables, as getRecord
    // requires.
    try (PreparedStatement st = prepare("select next value for " + Database.ID_SEQUENCE); ResultSet rs = st.executeQuery()) {
      rs.next();
      return rs.getLong(1);
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  PreparedStatement prepare(String sql, Object... params) {
    try {
      PreparedStatement st = connection.prepareStatement(sql);
      // JDBC parameter indexes start at 1.
      for (int i = 0; i < params.length; i++) st.setObject(i + 1, TableMapping.toSql(params[i]));
      return st;
    } catch (SQLException ex) {
      throw new OrmException(sql, ex);
    }
  }
}
