// Stand-in for the IDE host: a set whose put waits while the value is already in it.
package com.intellij.util.concurrency;

import java.util.HashSet;
import java.util.Set;

public class BlockingSet<T> {
  private final Set<T> mySet = new HashSet<>();

  public static <T> BlockingSet<T> newInstance() {
    return new BlockingSet<>();
  }

  public synchronized void put(T value) {
    while (mySet.contains(value)) {
      try {
        wait();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
    mySet.add(value);
  }

  public synchronized void remove(T value) {
    mySet.remove(value);
    notifyAll();
  }
}
