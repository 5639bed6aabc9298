package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * A comparison (a == b, a in b).
 */
public class RelationExpressionImpl extends DjangoElementImpl {
  public RelationExpressionImpl(ASTNode node) {
    super(node);
  }
}
