// Stand-in for the IDE host: path helpers.
package com.intellij.util;

public class PathUtil {
  public static String getFileName(String path) {
    return PathUtilRt.getFileName(path);
  }
}
