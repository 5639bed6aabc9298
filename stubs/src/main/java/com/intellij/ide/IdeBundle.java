// Stand-in for the IDE host: the platform's texts; they come back as their keys.
package com.intellij.ide;

public final class IdeBundle {
  public static String message(String key, Object... params) {
    return key;
  }
}
