// Stand-in for the IDE host: path helpers.
package com.intellij.util;

public class PathUtil {
  public static String getFileName(String path) {
    String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    int i = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
    return i < 0 ? p : p.substring(i + 1);
  }

  public static String getParentPath(String path) {
    int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return i <= 0 ? "" : path.substring(0, i);
  }
}
