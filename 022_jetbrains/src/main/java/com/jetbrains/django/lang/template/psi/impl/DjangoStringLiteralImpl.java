package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet;
import com.jetbrains.django.lang.template.tags.DjangoIncludeExtendsTag;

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

  /** In an {% include %} or {% extends %} tag: the template file it names, looked up in the module's template folders. */
  @Override
  public PsiReference[] getReferences() {
    if (getParent() instanceof DjangoIncludeExtendsTag) {
      return DjangoTemplateFileReferenceSet.fromQuotedStringLiteral(this).getAllReferences();
    }
    return super.getReferences();
  }
}
