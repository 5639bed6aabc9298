package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * A 'from' expression ({% load x from y %}).
 */
public class DjangoFromExpressionImpl extends DjangoElementImpl {
  public DjangoFromExpressionImpl(ASTNode node) {
    super(node);
  }
}
