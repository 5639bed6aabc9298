package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;

/**
 * The base of the Django template PSI: a node of the tag or expression tree.
 */
public class DjangoElementImpl extends ASTWrapperPsiElement {
  public DjangoElementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitDjangoElement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /** The element's name: its text (a variable's name). */
  public String getName() {
    return getText();
  }

  /** The element's own reference, if it has one. */
  @Override
  public PsiReference[] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }
}
