package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoUrlViewImpl;
import org.jetbrains.annotations.Nullable;

/**
 * A url tag.
 */
public class DjangoUrlTag extends DjangoTag {
  public DjangoUrlTag(ASTNode node) {
    super(node);
  }

  /**
   * The view path of the tag, if it has one.
   */
  @Nullable
  public DjangoUrlViewImpl getUrlView() {
    return PsiTreeUtil.getChildOfType(this, DjangoUrlViewImpl.class);
  }
}
