// Stand-in for the IDE host: the IDE's preferences store, kept in memory for the run.
package com.intellij.ide;

import java.util.concurrent.ConcurrentHashMap;

public final class Prefs {
  private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

  private Prefs() { }

  public static String get(String key, String defaultValue) {
    return values.getOrDefault(key, defaultValue);
  }

  public static void put(String key, String value) {
    if (value == null) values.remove(key); else values.put(key, value);
  }

  public static void flush(String key) { }
}
