/*
 * Supplies Mako comment delimiters: "## " for line comments and a "<%doc>" … "</%doc>" pair for
 * block comments.
 */
package com.jetbrains.mako.editor;

import com.intellij.lang.Commenter;

import org.jetbrains.annotations.NonNls;

public class MakoCommenter implements Commenter {
  @NonNls
  private static final String DOC_TAG = "<%doc>";
  @NonNls
  private static final String DOC_END_TAG = "</%doc>";

  @Override
  public String getLineCommentPrefix() {
    return "## ";
  }

  @Override
  public String getBlockCommentPrefix() {
    return DOC_TAG;
  }

  @Override
  public String getBlockCommentSuffix() {
    return DOC_END_TAG;
  }

  /**
   * No replacement delimiters are given for block comments found inside a block being commented.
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
