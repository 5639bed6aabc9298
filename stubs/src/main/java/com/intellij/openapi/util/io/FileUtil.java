// Stand-in for the IDE host: file path helpers.
package com.intellij.openapi.util.io;

import java.io.File;
import java.nio.file.Path;

public class FileUtil {
  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    Path a = ancestor.toPath().toAbsolutePath().normalize();
    Path f = file.toPath().toAbsolutePath().normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }

  public static String getRelativePath(File base, File file) {
    return base.toPath().toAbsolutePath().normalize().relativize(file.toPath().toAbsolutePath().normalize()).toString();
  }
}
