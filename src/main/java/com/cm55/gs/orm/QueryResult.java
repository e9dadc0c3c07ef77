/*
 * Thin wrapper over a prepared statement and its result set. It moves through rows, reads columns
 * by zero-based index and turns SQLException into OrmException.
 */
package com.cm55.gs.orm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 問い合わせ結果。カラム番号は0から。
 */
public class QueryResult implements AutoCloseable {
  private final PreparedStatement statement;
  private final ResultSet resultSet;

  QueryResult(PreparedStatement statement, ResultSet resultSet) {
    this.statement = statement;
    this.resultSet = resultSet;
  }

  public boolean next() {
    try {
      return resultSet.next();
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  public String getString(int column) {
    try {
      // Column indexes shift by one to JDBC's one-based numbering, so getString(0) reads JDBC
      // column 1.
      return resultSet.getString(column + 1);
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  public Object getObject(int column) {
    try {
      return resultSet.getObject(column + 1);
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }

  @Override
  public void close() {
    try {
      // Under JDBC rules, closing the statement also closes its current result set.
      statement.close();
    } catch (SQLException ex) {
      throw new OrmException(ex);
    }
  }
}
