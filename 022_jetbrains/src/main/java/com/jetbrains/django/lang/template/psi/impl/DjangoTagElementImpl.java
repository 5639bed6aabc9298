package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;

/**
 * A whole template tag, from {% to %}.
 */
public class DjangoTagElementImpl extends ASTWrapperPsiElement {
  public DjangoTagElementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitDjangoTagElement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
