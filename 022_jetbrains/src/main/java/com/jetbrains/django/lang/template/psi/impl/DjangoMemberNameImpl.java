package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * The name after the dot of a member expression.
 */
public class DjangoMemberNameImpl extends DjangoElementImpl {
  public DjangoMemberNameImpl(ASTNode node) {
    super(node);
  }
}
