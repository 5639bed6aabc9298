// Stand-in for the IDE host: the watcher of the UI's responsiveness (nothing is watched here).
package com.intellij.diagnostic;

public final class PerformanceWatcher {
  public static Snapshot takeSnapshot() {
    return new Snapshot();
  }

  public static final class Snapshot {
    public void logResponsivenessSinceCreation(String activityName) {
    }
  }
}
