// Stand-in for the IDE host: the tree of disposables.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.*;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();
  private static final Set<Disposable> ourDisposed = Collections.newSetFromMap(new WeakHashMap<>());

  public static Disposable newDisposable() {
    return () -> { };
  }

  /**
   * The name is dropped here.
   */
  public static Disposable newDisposable(String debugName) {
    return newDisposable();
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    ourChildren.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  /**
   * A repeat call runs dispose() again; the IDE's Disposer skips already disposed objects.
   */
  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    disposable.dispose();
    synchronized (Disposer.class) {
      ourDisposed.add(disposable);
    }
  }

  /** Whether dispose() has been called on it through the Disposer. */
  public static synchronized boolean isDisposed(Disposable disposable) {
    return ourDisposed.contains(disposable);
  }
}
