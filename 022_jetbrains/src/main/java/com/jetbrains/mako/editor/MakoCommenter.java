/*
 * Supplies Mako comment markers to the platform's comment actions: "##" for lines and the doc
 * section for blocks.
 */
package com.jetbrains.mako.editor;

import com.intellij.lang.Commenter;

public class MakoCommenter implements Commenter {
  @Override
  public String getLineCommentPrefix() {
    return "##";
  }

  @Override
  public String getBlockCommentPrefix() {
    return "<%doc>";
  }

  @Override
  public String getBlockCommentSuffix() {
    return "</%doc>";
  }

  @Override
  public String getCommentedBlockCommentPrefix() {
    // null tells the platform no escaped form exists for nested block comments.
    return null;
  }

  @Override
  public String getCommentedBlockCommentSuffix() {
    return null;
  }
}
