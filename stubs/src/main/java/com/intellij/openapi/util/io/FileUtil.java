// Stand-in for the IDE host: file and path helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;

public class FileUtil {
  public static File createTempFile(String prefix, String suffix) throws IOException {
    return File.createTempFile(prefix, suffix);
  }

  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = File.createTempFile(prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String join(String... parts) {
    return String.join(File.separator, parts);
  }

  /** The path of {@code file} below {@code base} with '/' separators, or null when it is not below it. */
  public static String getRelativePath(File base, File file) {
    String relative = getRelativePath(toSystemIndependentName(base.getPath()), toSystemIndependentName(file.getPath()), '/');
    return relative == null ? null : relative.replace('/', File.separatorChar);
  }

  /** The path of {@code path} below {@code base}, or null when it is not below it. */
  public static String getRelativePath(String base, String path, char separator) {
    String prefix = base.endsWith(String.valueOf(separator)) ? base : base + separator;
    if (path.equals(base)) return ".";
    return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
  }
}
