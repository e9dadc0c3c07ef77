/*
 * Thin wrapper around a commons-logging Log obtained for each class. Only the trace level is
 * exposed, and the constructor is package-private, so other code gets instances through
 * LoggerFactory.
 */
package com.cm55.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ロガー。commons-loggingに渡す。
 */
public class Logger {

  private final Log log;

  Logger(Class<?> clazz) {
    log = LogFactory.getLog(clazz);
  }

  public boolean isTraceEnabled() {
    return log.isTraceEnabled();
  }

  public void trace(String message) {
    log.trace(message);
  }
}
