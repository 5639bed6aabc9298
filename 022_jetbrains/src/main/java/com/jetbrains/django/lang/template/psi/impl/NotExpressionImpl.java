package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * A negation (not a).
 */
public class NotExpressionImpl extends DjangoElementImpl {
  public NotExpressionImpl(ASTNode node) {
    super(node);
  }
}
