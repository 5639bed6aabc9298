/*
 * Marks star imports inside a Mako code block as errors. The loop steps through every '*' in the
 * block's text. It reports a '*' only when the text before it, after trimming, ends with "import".
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;
import com.jetbrains.python.PythonProBundle;

public class MakoCodeBlockAnnotator extends MakoAnnotator {
  @Override
  public void visitMakoCodeBlock(MakoCodeBlock node) {
    super.visitMakoCodeBlock(node);

    final String text = node.getText();
    int firstIndex = text.indexOf("*");
    int start = firstIndex;
    while (firstIndex != -1) {
      if (StringUtil.endsWith(text.substring(0, start).trim(), "import")) {
        // The block's text offset is added to the index inside the block, which gives the
        // file-absolute position of the '*'.
        registerProblem(node.getTextOffset() + start);
      }
      // The search runs on the text after start, so the index it returns is relative and start
      // moves by firstIndex+1. For "x*y*", the first '*' is at 1, the next search in "y*" returns
      // 1, and start becomes 3. A result of -1 ends the loop.
      firstIndex = StringUtil.indexOf(text.subSequence(start+1, text.length()), '*');
      start += firstIndex+1;
    }
  }

  private void registerProblem(int firstIndex) {
    getHolder().newAnnotation(HighlightSeverity.ERROR, PythonProBundle.message("mako.import.star.not.supported")).range(new TextRange(firstIndex, firstIndex + 1)).create();
  }
}
