// Stand-in for the IDE host: the application; write and read actions simply run.
package com.intellij.idea;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.*;
import java.awt.*;
import java.util.concurrent.*;

final class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final java.util.concurrent.atomic.AtomicInteger myPending = new java.util.concurrent.atomic.AtomicInteger();
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  /** Waits until no pooled task runs or waits to run. */
  void waitForPooledTasks() throws InterruptedException {
    while (hasPooledTasks()) Thread.sleep(20);
  }

  boolean hasPooledTasks() {
    return myPending.get() > 0;
  }

  /**
   * Read actions take no lock here, so they can overlap write actions, unlike the platform.
   */
  @Override public void runReadAction(Runnable action) { action.run(); }
  @Override public <T> T runReadAction(Computable<T> computation) { return computation.compute(); }
  @Override public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E { return computation.compute(); }
  /**
   * Write actions here only exclude one another, on any thread; the platform runs them on its
   * write thread under its write lock.
   */
  @Override public synchronized void runWriteAction(Runnable action) { action.run(); }
  @Override public synchronized <T> T runWriteAction(Computable<T> computation) { return computation.compute(); }
  @Override public synchronized <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E { return computation.compute(); }
  @Override public void invokeLater(Runnable runnable) { SwingUtilities.invokeLater(runnable); }
  @Override public boolean isDispatchThread() { return SwingUtilities.isEventDispatchThread(); }
  @Override public boolean isUnitTestMode() { return false; }
  @Override public boolean isHeadlessEnvironment() { return GraphicsEnvironment.isHeadless(); }
  @Override public Future<?> executeOnPooledThread(Runnable action) { return executeOnPooledThread(Executors.callable(action)); }

  /** Counts the task as pending from its submission to its end (the pool's own counts miss a task being handed over). */
  @Override
  public <T> Future<T> executeOnPooledThread(Callable<T> action) {
    myPending.incrementAndGet();
    return myPool.submit(() -> {
      try {
        return action.call();
      }
      finally {
        myPending.decrementAndGet();
      }
    });
  }

  @Override
  public void invokeAndWait(Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
