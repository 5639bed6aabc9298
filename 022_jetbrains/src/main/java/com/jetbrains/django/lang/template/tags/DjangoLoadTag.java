package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;

/**
 * A load tag.
 */
public class DjangoLoadTag extends DjangoTag {
  public DjangoLoadTag(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitLoadTag(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
