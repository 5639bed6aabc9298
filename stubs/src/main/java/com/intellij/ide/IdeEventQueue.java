// Stand-in for the IDE host: the UI event queue; keeps the listeners called when the IDE is idle.
package com.intellij.ide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IdeEventQueue {
  private static final IdeEventQueue ourInstance = new IdeEventQueue();
  private final Map<Runnable, Integer> myIdleListeners = new ConcurrentHashMap<>();

  public static IdeEventQueue getInstance() {
    return ourInstance;
  }

  public void addIdleListener(Runnable runnable, int timeoutMillis) {
    myIdleListeners.put(runnable, timeoutMillis);
  }

  public void removeIdleListener(Runnable runnable) {
    myIdleListeners.remove(runnable);
  }
}
