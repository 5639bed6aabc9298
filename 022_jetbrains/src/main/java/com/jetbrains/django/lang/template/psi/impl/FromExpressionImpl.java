package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * A 'from' expression ({% load x from y %}).
 */
public class FromExpressionImpl extends DjangoElementImpl {
  public FromExpressionImpl(ASTNode node) {
    super(node);
  }
}
