// Stand-in for the IDE host's duplicates engine: its message bundle (a missing text comes back as its key).
package com.jetbrains.clones.configuration;

import java.util.function.Supplier;

public final class DuplicatesBundle {
  public static String message(String key, Object... params) {
    return key;
  }

  public static Supplier<String> messagePointer(String key, Object... params) {
    return () -> message(key, params);
  }
}
