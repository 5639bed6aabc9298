package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;

/**
 * A block (or endblock) tag.
 */
public class DjangoBlockTag extends DjangoTag {
  public DjangoBlockTag(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitBlockTag(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
