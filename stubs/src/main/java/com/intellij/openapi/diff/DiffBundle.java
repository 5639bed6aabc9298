// Stand-in for the IDE host: the diff texts; they come back as their keys.
package com.intellij.openapi.diff;

public final class DiffBundle {
  public static String message(String key, Object... params) {
    return key;
  }
}
