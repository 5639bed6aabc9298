// Stand-in for the IDE host: helpers of the external build systems' support.
package com.intellij.openapi.externalSystem.util;

public final class ExternalSystemApiUtil {
  /** Runs the task on the UI thread (here: the thread that asks). */
  public static void executeOnEdt(Runnable task) {
    task.run();
  }
}
