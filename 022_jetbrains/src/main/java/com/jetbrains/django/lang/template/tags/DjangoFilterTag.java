/*
 * Tree element for a filter tag, with no behaviour beyond the base tag's.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A filter tag.
 */
public class DjangoFilterTag extends DjangoTag {
  public DjangoFilterTag(ASTNode node) {
    super(node);
  }
}
