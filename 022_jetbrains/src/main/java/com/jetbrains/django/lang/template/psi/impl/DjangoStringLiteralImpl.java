package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;

/**
 * A quoted string.
 */
public class DjangoStringLiteralImpl extends DjangoElementImpl {
  public DjangoStringLiteralImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitStringLiteral(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
