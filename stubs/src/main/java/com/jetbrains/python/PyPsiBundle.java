// Stand-in for the IDE host (the Python plug-in): the texts of Python's PSI and inspections; they come back as their keys.
package com.jetbrains.python;

public final class PyPsiBundle {
  public static String message(String key, Object... params) {
    return key;
  }
}
