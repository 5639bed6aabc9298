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
}
