package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * One filter of an expression (|name:argument).
 */
public class DjangoFilterImpl extends DjangoElementImpl {
  public DjangoFilterImpl(ASTNode node) {
    super(node);
  }
}
