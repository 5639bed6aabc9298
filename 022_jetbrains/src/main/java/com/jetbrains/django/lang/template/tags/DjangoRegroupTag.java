/*
 * Tree element for a regroup tag, adding nothing to the base tag.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A regroup tag.
 */
public class DjangoRegroupTag extends DjangoTag {
  public DjangoRegroupTag(ASTNode node) {
    super(node);
  }
}
