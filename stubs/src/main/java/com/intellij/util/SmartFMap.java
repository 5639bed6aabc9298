// Stand-in for the IDE host: an immutable map; each change gives a new map.
package com.intellij.util;

import java.util.*;

/**
 * Each change copies every entry into a new LinkedHashMap wrapped unmodifiable, so maps keep
 * insertion order and never change after creation.
 */
public final class SmartFMap<K, V> extends AbstractMap<K, V> {
  private static final SmartFMap<?, ?> EMPTY = new SmartFMap<>(Map.of());
  private final Map<K, V> myMap;

  private SmartFMap(Map<K, V> map) {
    myMap = map;
  }

  @SuppressWarnings("unchecked")
  public static <K, V> SmartFMap<K, V> emptyMap() {
    return (SmartFMap<K, V>)EMPTY;
  }

  public SmartFMap<K, V> plus(K key, V value) {
    Map<K, V> map = new LinkedHashMap<>(myMap);
    map.put(key, value);
    return new SmartFMap<>(Collections.unmodifiableMap(map));
  }

  public SmartFMap<K, V> plusAll(Map<? extends K, ? extends V> m) {
    Map<K, V> map = new LinkedHashMap<>(myMap);
    map.putAll(m);
    return new SmartFMap<>(Collections.unmodifiableMap(map));
  }

  public SmartFMap<K, V> minus(K key) {
    return minusAll(List.of(key));
  }

  public SmartFMap<K, V> minusAll(Collection<? extends K> keys) {
    Map<K, V> map = new LinkedHashMap<>(myMap);
    map.keySet().removeAll(keys);
    return new SmartFMap<>(Collections.unmodifiableMap(map));
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return myMap.entrySet();
  }

  @Override
  public V get(Object key) {
    return myMap.get(key);
  }
}
