// Stand-in for the IDE host: a map that makes the value of a key on first get.
package com.intellij.util.containers;

import java.util.HashMap;

public abstract class FactoryMap<K, V> extends HashMap<K, V> {
  protected abstract V create(K key);

  @SuppressWarnings("unchecked")
  @Override
  public V get(Object key) {
    V value = super.get(key);
    if (value == null) {
      value = create((K)key);
      put((K)key, value);
    }
    return value;
  }
}
