package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;

/**
 * A template tag with its name and arguments.
 */
public class DjangoTag extends DjangoElementImpl {
  public DjangoTag(ASTNode node) {
    super(node);
  }
}
