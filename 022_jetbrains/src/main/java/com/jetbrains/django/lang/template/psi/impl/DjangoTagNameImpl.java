package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTagName;

/**
 * The name of a template tag.
 */
public class DjangoTagNameImpl extends DjangoElementImpl implements DjangoTagName {
  public DjangoTagNameImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getTagName() {
    return getText();
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitDjangoTagName(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
