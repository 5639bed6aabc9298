package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * A named argument (name=value).
 */
public class DjangoNamedExpressionImpl extends DjangoElementImpl {
  public DjangoNamedExpressionImpl(ASTNode node) {
    super(node);
  }
}
