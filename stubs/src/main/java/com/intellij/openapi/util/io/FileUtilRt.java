// Stand-in for the IDE host: file path helpers.
package com.intellij.openapi.util.io;

public class FileUtilRt {
  /** The part of the name after its last dot, or empty. */
  public static String getExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** The name without its last extension ("a.t.md" gives "a.t"). */
  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
