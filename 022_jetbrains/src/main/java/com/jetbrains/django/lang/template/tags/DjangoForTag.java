package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A for tag.
 */
public class DjangoForTag extends DjangoTag {
  public DjangoForTag(ASTNode node) {
    super(node);
  }
}
