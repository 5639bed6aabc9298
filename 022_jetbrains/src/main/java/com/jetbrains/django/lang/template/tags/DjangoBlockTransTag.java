package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;

import java.util.regex.Pattern;

/**
 * A blocktrans tag.
 */
public class DjangoBlockTransTag extends DjangoTag {
  public DjangoBlockTransTag(ASTNode node) {
    super(node);
  }

  /**
   * A pattern that matches the whole text of a tag whose arguments hold the keyword as a word of its own.
   */
  public static Pattern createPatternForKeyword(String keyword) {
    return Pattern.compile("\\s*\\S+(\\s+.*)?\\s+" + Pattern.quote(keyword) + "(\\s+.*)?\\s*", Pattern.DOTALL);
  }
}
