// Stand-in for the IDE host: reads a stream on a pooled thread until it ends.
package com.intellij.util.io;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class BaseDataReader {
  public static class SleepingPolicy {
    public static final SleepingPolicy SIMPLE = new SleepingPolicy();
    public static final SleepingPolicy BLOCKING = new SleepingPolicy();
  }

  protected final SleepingPolicy mySleepingPolicy;
  private Future<?> myFinishedFuture;

  protected BaseDataReader(SleepingPolicy sleepingPolicy) {
    mySleepingPolicy = sleepingPolicy;
  }

  protected void start() {
    myFinishedFuture = executeOnPooledThread(() -> {
      try {
        while (readAvailable()) {
        }
        close();
      }
      catch (IOException ignored) {
      }
    });
  }

  /** Reads what comes next; false at the end of the stream. */
  protected abstract boolean readAvailable() throws IOException;

  protected abstract Future<?> executeOnPooledThread(Runnable runnable);

  protected void close() throws IOException {
  }

  public void waitFor() throws InterruptedException {
    try {
      if (myFinishedFuture != null) myFinishedFuture.get();
    }
    catch (ExecutionException ignored) {
    }
  }
}
