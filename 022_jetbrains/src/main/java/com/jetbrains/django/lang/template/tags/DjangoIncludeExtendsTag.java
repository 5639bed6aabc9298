/*
 * Tree element for an include or extends tag that sends Django template visitors to their
 * include/extends callback.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;

/**
 * An include or extends tag.
 */
public class DjangoIncludeExtendsTag extends DjangoTag {
  public DjangoIncludeExtendsTag(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    // Other visitors get the base tag's accept, so they see an ordinary element.
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitIncludeExtendsTag(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
