package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * An if (or elif) tag.
 */
public class DjangoIfTag extends DjangoTag {
  public DjangoIfTag(ASTNode node) {
    super(node);
  }
}
