// Stand-in for the IDE host (the Python plug-in): visits a Python element and everything under it.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;

public class PyRecursiveElementVisitor extends PyElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
