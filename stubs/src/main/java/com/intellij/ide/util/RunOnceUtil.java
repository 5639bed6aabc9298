// Stand-in for the IDE host: runs a task once per application, remembered by its id for the application's life.
package com.intellij.ide.util;

import java.util.HashSet;
import java.util.Set;

public final class RunOnceUtil {
  private static final Set<String> ourDone = new HashSet<>();

  public static synchronized boolean runOnceForApp(String id, Runnable task) {
    if (!ourDone.add(id)) return false;
    task.run();
    return true;
  }
}
