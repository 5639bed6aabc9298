package com.jetbrains.plugins.webDeployment.connections;

/**
 * A counting semaphore whose number of permits can be changed while permits are held.
 */
class FlexibleSemaphore {
  private int myAvailable;
  private int myTaken;

  FlexibleSemaphore(int available) {
    myAvailable = available;
  }

  public synchronized void take() {
    while (myTaken >= myAvailable) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      }
    }
    myTaken++;
  }

  public synchronized void release() {
    myTaken--;
    notifyAll();
  }

  public synchronized void setAvailable(int available) {
    myAvailable = available;
    notifyAll();
  }
}
