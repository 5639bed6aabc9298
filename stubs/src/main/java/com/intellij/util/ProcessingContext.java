// Stand-in for the IDE host: what patterns and providers share while they run.
package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

public class ProcessingContext {
  private final Map<Object, Object> myMap = new HashMap<>();

  public Object get(Object key) {
    return myMap.get(key);
  }

  public void put(Object key, Object value) {
    myMap.put(key, value);
  }
}
