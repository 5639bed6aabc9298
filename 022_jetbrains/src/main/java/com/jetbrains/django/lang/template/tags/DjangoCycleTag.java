/*
 * Tree element for a cycle tag; it keeps the base tag's behaviour unchanged.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A cycle tag.
 */
public class DjangoCycleTag extends DjangoTag {
  public DjangoCycleTag(ASTNode node) {
    super(node);
  }
}
