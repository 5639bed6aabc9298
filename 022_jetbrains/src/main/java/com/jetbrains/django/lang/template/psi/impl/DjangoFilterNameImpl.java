package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * The name of a filter (x|name).
 */
public class DjangoFilterNameImpl extends DjangoElementImpl {
  public DjangoFilterNameImpl(ASTNode node) {
    super(node);
  }
}
