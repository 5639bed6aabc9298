// Stand-in for the IDE host: a map from a key to several values.
package com.intellij.util.containers;

import java.util.*;

public class MultiMap<K, V> {
  private final Map<K, List<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public Collection<V> get(K key) {
    List<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }
}
