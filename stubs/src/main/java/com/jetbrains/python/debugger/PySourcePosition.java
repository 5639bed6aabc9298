// Stand-in for the IDE host (the Python plug-in): a position in Python source.
package com.jetbrains.python.debugger;

public class PySourcePosition {
  public static boolean isWindowsPath(String path) {
    return path != null && path.length() > 1 && path.charAt(1) == ':';
  }
}
