/*
 * Opens JDBC sessions for one URL. On the first successful open of this instance it creates the
 * shared id sequence and each table from TableMapping.all() before handing the session out.
 */
package com.cm55.gs.orm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC URLで指定されるデータベース。最初にセッションを開いた時に、無いテーブルとIDシーケンスを作成する。
 * <pre>
 * DbSession session = new Database("jdbc:h2:./gsdata/gs").openSession();
 * </pre>
 */
public class Database {

  /** 全テーブルのf_idを発行するシーケンス。SQLで挿入する時は "next value for gs_id_seq" */
  public static final String ID_SEQUENCE = "gs_id_seq";

  private final String url;
  private boolean tablesCreated;

  public Database(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /** セッションを開く。自動コミットはオフ */
  public synchronized DbSession openSession() {
    try {
      Connection connection = DriverManager.getConnection(url);
      connection.setAutoCommit(false);
      // Because the method is synchronized, the check and the flag update cannot interleave
      // between threads, so the DDL runs once per instance. If the DDL throws, the flag stays
      // false and the next open tries again.
      if (!tablesCreated) {
        try (Statement st = connection.createStatement()) {
          st.execute("create sequence if not exists " + ID_SEQUENCE);
          for (TableMapping mapping: TableMapping.all()) st.execute(mapping.createTableSql());
        }
        connection.commit();
        tablesCreated = true;
      }
      return new DbSession(this, connection);
    } catch (SQLException ex) {
      throw new OrmException(url, ex);
    }
  }
}
