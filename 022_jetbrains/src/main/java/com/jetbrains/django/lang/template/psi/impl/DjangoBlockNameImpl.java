package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * The name of a block ({% block name %}).
 */
public class DjangoBlockNameImpl extends DjangoElementImpl {
  public DjangoBlockNameImpl(ASTNode node) {
    super(node);
  }
}
