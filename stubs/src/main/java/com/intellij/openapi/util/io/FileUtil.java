// Stand-in for the IDE host: file helpers.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtil {
  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    java.nio.file.Path a = ancestor.toPath().toAbsolutePath().normalize();
    java.nio.file.Path f = file.toPath().toAbsolutePath().normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }
}
