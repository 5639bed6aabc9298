// Stand-in for the IDE host: visits the files of the project's content
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentIterator {
  /** False stops the walk. */
  boolean processFile(VirtualFile fileOrDir);
}
