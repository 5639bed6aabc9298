// Stand-in for the IDE host: exception helpers.
package com.intellij.util;

public class ExceptionUtil {
  public static boolean causedBy(Throwable e, Class<?> causeClass) {
    for (Throwable t = e; t != null; t = t.getCause()) if (causeClass.isInstance(t)) return true;
    return false;
  }
}
