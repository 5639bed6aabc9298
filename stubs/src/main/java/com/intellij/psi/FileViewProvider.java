// Stand-in for the IDE host: the PSI views of a file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
  VirtualFile getVirtualFile();

  PsiManager getManager();
}
