// Stand-in for the IDE host: index access while indexes are being built (never the case here: the work runs as it is).
package com.intellij.util.indexing;

import com.intellij.openapi.util.ThrowableComputable;

public enum DumbModeAccessType {
  RELIABLE_DATA_ONLY, RAW_INDEX_DATA_ACCEPTABLE;

  public <T, E extends Throwable> T ignoreDumbMode(ThrowableComputable<T, E> computable) throws E {
    return computable.compute();
  }

  public void ignoreDumbMode(Runnable runnable) {
    runnable.run();
  }
}
