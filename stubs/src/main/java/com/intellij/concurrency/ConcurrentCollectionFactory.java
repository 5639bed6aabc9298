// Stand-in for the IDE host: concurrent collections.
package com.intellij.concurrency;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ConcurrentCollectionFactory {
  public static <K, V> ConcurrentMap<K, V> createConcurrentMap() {
    return new ConcurrentHashMap<>();
  }
}
