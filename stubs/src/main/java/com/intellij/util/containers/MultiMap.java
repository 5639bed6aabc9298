// Stand-in for the IDE host: a map from a key to several values.
package com.intellij.util.containers;

import java.util.*;

/**
 * Keys keep insertion order here through LinkedHashMap; values() builds a new list on each call,
 * while entrySet hands out the stored lists themselves.
 */
public class MultiMap<K, V> {
  private final Map<K, List<V>> myMap = new LinkedHashMap<>();

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }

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

  public void put(K key, Collection<? extends V> values) {
    myMap.put(key, new ArrayList<>(values));
  }

  public Collection<V> values() {
    List<V> all = new ArrayList<>();
    for (List<V> values : myMap.values()) all.addAll(values);
    return all;
  }

  public void clear() {
    myMap.clear();
  }

  public void putAllValues(MultiMap<? extends K, ? extends V> from) {
    for (Map.Entry<? extends K, ? extends List<? extends V>> entry : from.myMap.entrySet()) {
      for (V value : entry.getValue()) putValue(entry.getKey(), value);
    }
  }

  @SuppressWarnings("unchecked")
  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return (Set<Map.Entry<K, Collection<V>>>)(Set<?>)myMap.entrySet();
  }
}
