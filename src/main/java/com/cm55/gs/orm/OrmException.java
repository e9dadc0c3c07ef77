/*
 * Unchecked exception wrapping SQL and reflection failures, often carrying the SQL text, the URL
 * or a class name as its message.
 */
package com.cm55.gs.orm;

/**
 * データベース操作の失敗
 */
public class OrmException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public OrmException(String message) {
    super(message);
  }

  public OrmException(Throwable cause) {
    super(cause);
  }

  public OrmException(String message, Throwable cause) {
    super(message, cause);
  }
}
