// Stand-in for the IDE host: concurrent collections.
package com.intellij.concurrency;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ConcurrentCollectionFactory {
  /** A thread-safe set that compares its elements by identity. */
  public static <T> java.util.Set<T> createConcurrentIdentitySet() {
    return java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
  }

  public static <K, V> ConcurrentMap<K, V> createConcurrentMap() {
    return new ConcurrentHashMap<>();
  }
}
