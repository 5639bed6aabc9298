// Stand-in for the IDE host: path helpers.
package com.intellij.util;

public class PathUtil {
  /** Whether the name can be a file's name: not empty, no separator or NUL. */
  public static boolean isValidFileName(String name) {
    return !name.isEmpty() && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
  }

  public static String getFileName(String path) {
    return PathUtilRt.getFileName(path);
  }

  public static String getJarPathForClass(Class<?> aClass) {
    try {
      return new java.io.File(aClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
    catch (Exception e) {
      return null;
    }
  }

  public static String getParentPath(String path) {
    int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    return i <= 0 ? "" : path.substring(0, i);
  }

  /** The path with forward slashes and its "." and ".." parts resolved. */
  public static String getCanonicalPath(String path) {
    if (path == null) return null;
    return java.nio.file.Path.of(path.replace('\\', '/')).normalize().toString().replace('\\', '/');
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
