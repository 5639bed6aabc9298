// Stand-in for the IDE host: exception helpers.
package com.intellij.util;

public class ExceptionUtil {
  /** Throws the throwable as it is (checked ones too). */
  public static void rethrow(Throwable throwable) {
    ExceptionUtil.<RuntimeException>sneakyThrow(throwable);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void sneakyThrow(Throwable throwable) throws T {
    throw (T)throwable;
  }

  public static boolean causedBy(Throwable e, Class<?> causeClass) {
    for (Throwable t = e; t != null; t = t.getCause()) if (causeClass.isInstance(t)) return true;
    return false;
  }

  /** The first of the throwable and its causes that is of the class, or null. */
  public static <T> T findCause(Throwable e, Class<T> klass) {
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
      if (klass.isInstance(t)) return klass.cast(t);
    }
    return null;
  }
}
