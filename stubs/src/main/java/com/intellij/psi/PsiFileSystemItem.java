// Stand-in for the IDE host: a file or folder as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
  VirtualFile getVirtualFile();

  default String getName() {
    return getVirtualFile() == null ? null : getVirtualFile().getName();
  }

  /** The folder holding the item. */
  @Override
  default PsiFileSystemItem getParent() {
    VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    return parent == null ? null : PsiManager.getInstance(getProject()).findDirectory(parent);
  }
}
