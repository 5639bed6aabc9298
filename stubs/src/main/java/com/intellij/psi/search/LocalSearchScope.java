// Stand-in for the IDE host: a search scope made of the given elements (their files).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class LocalSearchScope extends SearchScope {
  private final PsiElement[] myScope;

  public LocalSearchScope(PsiElement... scope) {
    myScope = scope;
  }

  public PsiElement[] getScope() {
    return myScope;
  }

  @Override
  public boolean contains(VirtualFile file) {
    for (PsiElement element : myScope) {
      PsiFile psiFile = element.getContainingFile();
      if (psiFile != null && file.equals(psiFile.getVirtualFile())) return true;
    }
    return false;
  }
}
