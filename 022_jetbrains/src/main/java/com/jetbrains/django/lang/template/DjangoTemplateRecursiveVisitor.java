package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiElement;

/**
 * A template visitor that walks the whole tree under the element it is given.
 */
public abstract class DjangoTemplateRecursiveVisitor extends DjangoTemplateVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
