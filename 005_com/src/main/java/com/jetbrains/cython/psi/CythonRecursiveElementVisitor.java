package com.jetbrains.cython.psi;

import com.intellij.psi.PsiElement;

/**
 * Visits a Cython element and everything under it.
 */
public class CythonRecursiveElementVisitor extends CythonElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
