/*
 * Turns column values into cell text and exposes the session given at construction to the column
 * code.
 */
package com.cm55.gs.gui.varcol;

import com.cm55.gs.orm.DbSession;

/**
 * 列の値を表示文字列にする。値によってはセッションから名称を得る。
 */
public class ColumnFormatter {

  private final DbSession session;

  public ColumnFormatter(DbSession session) {
    this.session = session;
  }

  public DbSession getSession() {
    return session;
  }

  /** nullは空、真偽値は○と空 */
  public String format(Object value) {
    if (value == null) return "";
    if (value instanceof Boolean) return ((Boolean)value) ? "○" : "";
    // Any other value, numbers and value types included, is shown by its own toString.
    return value.toString();
  }
}
