// Stand-in for the IDE host: checks of a virtual file.
package com.intellij.openapi.vfs;

public final class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  /** A file that is there and is no directory. */
  public static boolean isFile(VirtualFile file) {
    return file != null && file.isValid() && !file.isDirectory();
  }
}
