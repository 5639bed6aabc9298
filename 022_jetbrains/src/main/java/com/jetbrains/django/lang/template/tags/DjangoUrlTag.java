package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A url tag.
 */
public class DjangoUrlTag extends DjangoTag {
  public DjangoUrlTag(ASTNode node) {
    super(node);
  }
}
