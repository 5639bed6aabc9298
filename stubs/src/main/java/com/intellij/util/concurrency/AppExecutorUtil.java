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

  /**
   * An executor that runs at most maxThreads tasks at a time, in order, until the parent is disposed; each task counts as the
   * application's pooled work while it waits and runs.
   */
  public static ExecutorService createBoundedApplicationPoolExecutor(String name, java.util.concurrent.Executor backendExecutor, int maxThreads,
                                                                     com.intellij.openapi.Disposable parentDisposable) {
    ExecutorService bounded = createBoundedApplicationPoolExecutor(name, maxThreads);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> bounded.shutdownNow());
    return new java.util.concurrent.AbstractExecutorService() {
      @Override
      public void execute(Runnable command) {
        java.util.concurrent.Future<?> task = bounded.submit(command);
        com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> {
          try {
            task.get();
          }
          catch (Exception ignored) {
          }
        });
      }

      @Override
      public void shutdown() {
        bounded.shutdown();
      }

      @Override
      public java.util.List<Runnable> shutdownNow() {
        return bounded.shutdownNow();
      }

      @Override
      public boolean isShutdown() {
        return bounded.isShutdown();
      }

      @Override
      public boolean isTerminated() {
        return bounded.isTerminated();
      }

      @Override
      public boolean awaitTermination(long timeout, java.util.concurrent.TimeUnit unit) throws InterruptedException {
        return bounded.awaitTermination(timeout, unit);
      }
    };
  }
}
