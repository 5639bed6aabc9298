package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * An "as name" part of a tag.
 */
public class DjangoAsExpressionImpl extends DjangoElementImpl {
  public DjangoAsExpressionImpl(ASTNode node) {
    super(node);
  }
}
