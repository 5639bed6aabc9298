/*
 * Reports a Mako <%doc> comment that has no closing </%doc> as an error, highlighting a single
 * character at the end of the comment.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PythonProBundle;

import org.jetbrains.annotations.NotNull;

public class MakoCommentAnnotator extends MakoAnnotator {

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    super.visitComment(comment);
    // Comments that are not Mako COMMENT tokens are left alone.
    if (comment.getTokenType() != MakoTokenTypes.COMMENT) {
      return;
    }
    if (comment.getText().startsWith("<%doc>") && !comment.getText().endsWith("</%doc>")) {
      // The text starts with "<%doc>", so trim only removes trailing whitespace, and start lands
      // on the last non-blank character. For "<%doc>abc\n", the trimmed length is 9, so start is
      // the offset plus 8, which is the 'c'.
      int start = comment.getTextOffset() + comment.getText().trim().length() - 1;
      getHolder().newAnnotation(HighlightSeverity.ERROR, PythonProBundle.message("maco.unclosed.comment"))
        .range(new TextRange(start, start + 1)).create();
    }
  }
}
