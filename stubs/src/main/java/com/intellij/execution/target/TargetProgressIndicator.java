// Stand-in for the IDE host: the progress of preparing a run target.
package com.intellij.execution.target;

public interface TargetProgressIndicator {
  default boolean isCanceled() {
    return false;
  }

  default void addSystemLine(String message) {
  }
}
