package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * A member of a variable (a.b).
 */
public class DjangoMemberExpressionImpl extends DjangoElementImpl {
  public DjangoMemberExpressionImpl(ASTNode node) {
    super(node);
  }
}
