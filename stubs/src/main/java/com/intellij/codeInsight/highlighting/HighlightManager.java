// Stand-in for the IDE host: adds and removes range highlighters in editors.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public class HighlightManager {
  public static HighlightManager getInstance(Project project) {
    return project.getService(HighlightManager.class);
  }

  /**
   * Adds no highlighter here and fills no outHighlighters, unlike the IDE.
   */
  public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributesKey attributesKey, boolean hideByTextChange,
                                Collection<RangeHighlighter> outHighlighters) {
  }

  public boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    return false;
  }
}
