// Stand-in for the IDE host: a path known to version control (the file may not exist).
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VirtualFile;

public interface FilePath {
  String getPath();

  String getPresentableUrl();

  boolean isDirectory();

  VirtualFile getVirtualFile();
}
