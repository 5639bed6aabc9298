// Stand-in for the IDE host: a parsed file.
package com.intellij.psi;

import com.intellij.navigation.Navigatable;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement, Navigatable {
  VirtualFile getVirtualFile();

  String getName();
}
