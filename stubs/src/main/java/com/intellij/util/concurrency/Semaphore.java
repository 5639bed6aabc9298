// Stand-in for the IDE host: a counter that waitFor waits on until it is back at zero.
package com.intellij.util.concurrency;

public class Semaphore {
  private int myCount;

  public synchronized void down() {
    myCount++;
  }

  public synchronized void up() {
    myCount--;
    notifyAll();
  }

  public synchronized void waitFor() {
    while (myCount > 0) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Waits at most timeout milliseconds; true when the counter is back at zero. */
  public synchronized boolean waitFor(long timeout) {
    long end = System.currentTimeMillis() + timeout;
    while (myCount > 0) {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return false;
      try {
        wait(left);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return true;
  }
}
