package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * An integer.
 */
public class DjangoIntLiteralImpl extends DjangoElementImpl {
  public DjangoIntLiteralImpl(ASTNode node) {
    super(node);
  }
}
