// Stand-in for the JavaScript plug-in: a visitor that walks a whole subtree.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public abstract class JSRecursiveElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
