// Stand-in for the IDE host: helpers over virtual files.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtilCore {
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    String a = ancestor.getPath(), f = file.getPath();
    if (f.equals(a)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }
}
