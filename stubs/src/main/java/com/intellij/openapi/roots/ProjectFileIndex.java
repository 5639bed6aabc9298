// Stand-in for the IDE host: what the project's files are (there are no libraries here).
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
  public boolean isInLibraryClasses(VirtualFile file) {
    return false;
  }

  public boolean isInLibrarySource(VirtualFile file) {
    return false;
  }

  public boolean isIgnored(VirtualFile file) {
    return false;
  }
}
