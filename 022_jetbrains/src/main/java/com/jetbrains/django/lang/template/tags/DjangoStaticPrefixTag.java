package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

/**
 * A get_static_prefix or get_media_prefix tag.
 */
public class DjangoStaticPrefixTag extends DjangoTag {
  public DjangoStaticPrefixTag(ASTNode node) {
    super(node);
  }
}
