package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;

/**
 * The url name of a url tag.
 */
public class DjangoUrlNameImpl extends DjangoElementImpl {
  public DjangoUrlNameImpl(ASTNode node) {
    super(node);
  }
}
