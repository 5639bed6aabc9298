// Stand-in for the IDE host: the PSI view of a file with one language.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    myManager = manager;
    myFile = file;
  }

  @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public PsiManager getManager() { return myManager; }
}
