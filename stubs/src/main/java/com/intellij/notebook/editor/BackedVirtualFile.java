// Stand-in for the IDE host: a virtual file that stands for another file (its origin).
package com.intellij.notebook.editor;

import com.intellij.openapi.vfs.VirtualFile;

public interface BackedVirtualFile {
  VirtualFile getOriginFile();
}
