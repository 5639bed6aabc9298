// Stand-in for the IDE host: the platform's hash map.
package com.intellij.util.containers;

import java.util.Map;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
  public HashMap() {
  }

  public HashMap(Map<? extends K, ? extends V> map) {
    super(map);
  }
}
