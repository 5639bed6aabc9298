/*
 * Adapts the IDE Logger to the commons-logging Log interface. Every message is turned into text
 * with String.valueOf, so a null message is logged as "null", and trace calls are written as
 * debug.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.diagnostic.Logger;
import org.apache.commons.logging.Log;

/**
 * Sends commons-logging output (from the VFS manager) to the IDE log.
 */
public class LogWrapper implements Log {
  private final Logger myLogger;

  public LogWrapper(Logger logger) {
    myLogger = logger;
  }

  public boolean isDebugEnabled() { return myLogger.isDebugEnabled(); }
  /**
   * Error, fatal, info and warn always report as enabled, so callers never skip building those
   * messages. Only debug and trace follow the IDE logger's debug setting.
   */
  public boolean isErrorEnabled() { return true; }
  public boolean isFatalEnabled() { return true; }
  public boolean isInfoEnabled() { return true; }
  public boolean isTraceEnabled() { return myLogger.isDebugEnabled(); }
  public boolean isWarnEnabled() { return true; }
  public void trace(Object message) { myLogger.debug(String.valueOf(message)); }
  public void trace(Object message, Throwable t) { myLogger.debug(String.valueOf(message), t); }
  public void debug(Object message) { myLogger.debug(String.valueOf(message)); }
  public void debug(Object message, Throwable t) { myLogger.debug(String.valueOf(message), t); }
  public void info(Object message) { myLogger.info(String.valueOf(message)); }
  public void info(Object message, Throwable t) { myLogger.info(String.valueOf(message), t); }
  public void warn(Object message) { myLogger.warn(String.valueOf(message)); }
  public void warn(Object message, Throwable t) { myLogger.warn(String.valueOf(message), t); }
  /**
   * Error and fatal calls are written at warn level in the IDE log, with or without a throwable.
   */
  public void error(Object message) { myLogger.warn(String.valueOf(message)); }
  public void error(Object message, Throwable t) { myLogger.warn(String.valueOf(message), t); }
  public void fatal(Object message) { myLogger.warn(String.valueOf(message)); }
  public void fatal(Object message, Throwable t) { myLogger.warn(String.valueOf(message), t); }
}
