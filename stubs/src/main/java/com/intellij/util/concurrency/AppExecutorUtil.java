// Stand-in for the IDE host: the application's thread pools.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutorUtil {
  /** An executor that runs at most maxThreads tasks at a time, in order, on daemon threads. */
  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads) {
    return Executors.newFixedThreadPool(maxThreads, r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
  }
}
