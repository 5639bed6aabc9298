// Stand-in for the IDE host: the plain line wrap strategy (wrap at the last space or tab up to the preferred offset).
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public class DefaultLineWrapPositionStrategy implements LineWrapPositionStrategy {
  @Override
  public int calculateWrapPosition(Document document, Project project, int startOffset, int endOffset, int maxPreferredOffset,
                                   boolean allowToBeyondMaxPreferredOffset, boolean isSoftWrap) {
    CharSequence text = document.getCharsSequence();
    for (int i = Math.min(maxPreferredOffset, endOffset - 1); i > startOffset; i--) {
      if (text.charAt(i) == ' ' || text.charAt(i) == '\t') return i;
    }
    if (allowToBeyondMaxPreferredOffset) {
      for (int i = Math.max(maxPreferredOffset + 1, startOffset + 1); i < endOffset; i++) {
        if (text.charAt(i) == ' ' || text.charAt(i) == '\t') return i;
      }
    }
    return -1;
  }
}
