package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;

/**
 * A block (or endblock) tag.
 */
public class DjangoBlockTag extends DjangoTag {
  public DjangoBlockTag(ASTNode node) {
    super(node);
  }

  /** The name of a {% block name %} tag, or null (an endblock names none). */
  public String getBlockName() {
    DjangoBlockNameImpl name = PsiTreeUtil.findChildOfType(this, DjangoBlockNameImpl.class);
    return name == null ? null : name.getName();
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
