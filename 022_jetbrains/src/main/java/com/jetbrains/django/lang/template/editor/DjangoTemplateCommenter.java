/*
 * Tells the editor how to comment out Django template text: single lines are wrapped in {# and #},
 * and larger blocks in a comment/endcomment tag pair.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.generation.CommenterWithLineSuffix;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateCommenter implements CommenterWithLineSuffix {
  @Override
  public String getLineCommentPrefix() {
    return "{#";
  }

  @NotNull
  @Override
  public String getLineCommentSuffix() {
    return "#}";
  }

  @Override
  public String getBlockCommentPrefix() {
    return "{% comment %}";
  }

  @Override
  public String getBlockCommentSuffix() {
    return "{% endcomment %}";
  }

  /**
   * Null here means no replacement markers are given for comment markers already inside a
   * commented block.
   */
  @Override
  public String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Override
  public String getCommentedBlockCommentSuffix() {
    return null;
  }
}
