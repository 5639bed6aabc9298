// Stand-in for the IDE host: visits an element and everything under it.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor {
  public PsiRecursiveElementVisitor() {
  }

  /** Whether injected fragments are visited too; none are injected here. */
  public PsiRecursiveElementVisitor(boolean visitAllFileRoots) {
  }

  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
