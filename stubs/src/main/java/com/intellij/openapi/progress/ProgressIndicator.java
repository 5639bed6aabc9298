// Stand-in for the IDE host: the progress of a task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  boolean isCanceled();
}
