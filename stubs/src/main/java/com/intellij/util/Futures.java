// Stand-in for the IDE host: future and coroutine helpers
package com.intellij.util;

import java.util.concurrent.CancellationException;

public final class Futures {
  /** Whether a failure is a cancellation, which callers pass on instead of wrapping. */
  public static boolean isCancellation(Throwable t) {
    return t instanceof CancellationException;
  }
}
