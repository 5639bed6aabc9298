// Stand-in for the IDE host: runs tasks; no task here has an indicator shown.
package com.intellij.openapi.progress;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  public boolean hasProgressIndicator() {
    return false;
  }

  public ProgressIndicator getProgressIndicator() {
    return null;
  }

  public void run(Task task) {
    task.run(new EmptyProgressIndicator());
  }
}
