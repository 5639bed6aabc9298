package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A with tag.
 */
public class DjangoWithTag extends DjangoTag {
  public DjangoWithTag(ASTNode node) {
    super(node);
  }
}
