package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * An 'in' expression.
 */
public class InExpressionImpl extends DjangoElementImpl {
  public InExpressionImpl(ASTNode node) {
    super(node);
  }
}
