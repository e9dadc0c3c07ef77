/*
 * Creates a new Logger wrapper on every call; nothing is cached.
 */
package com.cm55.util;

/**
 * ロガーの作成
 */
public class LoggerFactory {

  public static Logger getLogger(Class<?> clazz) {
    return new Logger(clazz);
  }
}
