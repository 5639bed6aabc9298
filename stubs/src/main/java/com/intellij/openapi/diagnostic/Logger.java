// Stand-in for the IDE host: the platform's logger, printing to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  protected Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> cl) {
    return new Logger("#" + cl.getName());
  }

  private void log(String level, Object message, Throwable t) {
    System.err.println(level + " [" + myCategory + "] " + (message == null ? "" : message));
    if (t != null) t.printStackTrace();
  }

  /**
   * Debug and trace are always off here and their messages are dropped, whereas the platform's
   * logger lets them be turned on per category.
   */
  public boolean isDebugEnabled() { return false; }
  public boolean isTraceEnabled() { return false; }
  public void trace(String message) { }
  public void trace(Throwable t) { }
  public void debug(String message) { }
  public void debug(String message, Throwable t) { }
  public void debug(Throwable t) { }
  public void debug(String message, Object... details) { }
  public void info(String message) { log("INFO", message, null); }
  public void info(String message, Throwable t) { log("INFO", message, t); }
  public void info(Throwable t) { log("INFO", t.getMessage(), t); }
  public void warn(String message) { log("WARN", message, null); }
  public void warn(String message, Throwable t) { log("WARN", message, t); }
  public void warn(Throwable t) { log("WARN", t.getMessage(), t); }
  public void error(String message) { log("ERROR", message, null); }
  public void error(String message, Throwable t) { log("ERROR", message, t); }
  public void error(Throwable t) { log("ERROR", t.getMessage(), t); }
  public void error(String message, String... details) { log("ERROR", message + " " + String.join(" ", details), null); }

  public boolean assertTrue(boolean value, Object message) {
    if (!value) log("ERROR", "Assertion failed: " + message, null);
    return value;
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "");
  }
}
