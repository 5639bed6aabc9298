package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * An expression with its filters.
 */
public class DjangoFiltersImpl extends DjangoElementImpl {
  public DjangoFiltersImpl(ASTNode node) {
    super(node);
  }
}
