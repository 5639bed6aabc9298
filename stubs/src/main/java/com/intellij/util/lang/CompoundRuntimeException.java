// Stand-in for the IDE host: several exceptions thrown as one.
package com.intellij.util.lang;

import java.util.List;

public class CompoundRuntimeException extends RuntimeException {
  public CompoundRuntimeException(List<? extends Throwable> throwables) {
    super(throwables.isEmpty() ? null : throwables.get(0).getMessage(), throwables.isEmpty() ? null : throwables.get(0));
    for (int i = 1; i < throwables.size(); i++) addSuppressed(throwables.get(i));
  }

  /** Throws the one exception as it is, several as one compound exception, none: nothing. */
  public static void throwIfNotEmpty(List<? extends Throwable> throwables) {
    if (throwables == null || throwables.isEmpty()) return;
    if (throwables.size() == 1 && throwables.get(0) instanceof RuntimeException e) throw e;
    throw new CompoundRuntimeException(throwables);
  }
}
