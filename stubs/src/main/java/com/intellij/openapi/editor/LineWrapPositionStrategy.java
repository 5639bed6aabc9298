// Stand-in for the IDE host: where a long line of a language's files may be wrapped.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface LineWrapPositionStrategy {
  /** The offset at which the text between the offsets is wrapped, or -1 for none. */
  int calculateWrapPosition(Document document, Project project, int startOffset, int endOffset, int maxPreferredOffset,
                            boolean allowToBeyondMaxPreferredOffset, boolean isSoftWrap);
}
