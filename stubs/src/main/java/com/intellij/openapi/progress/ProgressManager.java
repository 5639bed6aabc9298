// Stand-in for the IDE host: the progress of the running task (none here).
package com.intellij.openapi.progress;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public ProgressIndicator getProgressIndicator() {
    return null;
  }
}
