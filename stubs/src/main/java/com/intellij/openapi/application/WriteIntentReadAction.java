// Stand-in for the IDE host: runs code under the write-intent lock (there is one thread of model access here).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

public final class WriteIntentReadAction {
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
    return action.compute();
  }

  public static void run(Runnable action) {
    action.run();
  }
}
