// Stand-in for the IDE host: the advanced settings, kept by id (an unset boolean is false).
package com.intellij.openapi.options.advanced;

import java.util.HashMap;
import java.util.Map;

public final class AdvancedSettings {
  private static final Map<String, Object> ourValues = new HashMap<>();

  public static synchronized boolean getBoolean(String id) {
    return Boolean.TRUE.equals(ourValues.get(id));
  }

  public static synchronized void setBoolean(String id, boolean value) {
    ourValues.put(id, value);
  }
}
