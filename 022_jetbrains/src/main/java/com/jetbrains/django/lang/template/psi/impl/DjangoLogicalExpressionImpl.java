package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * An and/or expression.
 */
public class DjangoLogicalExpressionImpl extends DjangoElementImpl {
  public DjangoLogicalExpressionImpl(ASTNode node) {
    super(node);
  }
}
