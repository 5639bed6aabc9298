// Stand-in for the IDE host: the application's thread pools.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutorUtil {
  private static final ExecutorService APP_EXECUTOR = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationPool");
    thread.setDaemon(true);
    return thread;
  });

  /** The application's pool: daemon threads, as many as the tasks need. */
  public static ExecutorService getAppExecutorService() {
    return APP_EXECUTOR;
  }

  /** An executor that runs at most maxThreads tasks at a time, in order, on daemon threads. */
  public static ExecutorService createBoundedApplicationPoolExecutor(String name, int maxThreads) {
    return Executors.newFixedThreadPool(maxThreads, r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
  }

  private static final java.util.concurrent.ScheduledExecutorService SCHEDULED = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "ApplicationScheduledPool");
    thread.setDaemon(true);
    return thread;
  });

  /** The application's pool for delayed tasks (a daemon thread). */
  public static java.util.concurrent.ScheduledExecutorService getAppScheduledExecutorService() {
    return SCHEDULED;
  }
}
