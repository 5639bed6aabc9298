package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A blocktrans tag.
 */
public class DjangoBlockTransTag extends DjangoTag {
  public DjangoBlockTransTag(ASTNode node) {
    super(node);
  }
}
