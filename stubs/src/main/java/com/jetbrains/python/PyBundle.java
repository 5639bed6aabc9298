// Stand-in for the IDE host (the Python plug-in): its message bundle (no texts here: a message is its key).
package com.jetbrains.python;

public class PyBundle {
  public static String message(String key, Object... params) {
    return key;
  }
}
