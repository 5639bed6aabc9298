// Stand-in for the IDE host: an element of a parsed file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
  Project getProject();

  PsiFile getContainingFile();

  String getText();

  default PsiElement getParent() {
    return null;
  }

  default PsiElement[] getChildren() {
    return new PsiElement[0];
  }
}
