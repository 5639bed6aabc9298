// Stand-in for the IDE host: a range highlighter of a markup model.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;

public interface RangeHighlighterEx extends RangeHighlighter, RangeMarkerEx {
  default int getLayer() {
    return 0;
  }

  default HighlighterTargetArea getTargetArea() {
    return HighlighterTargetArea.EXACT_RANGE;
  }

  default boolean isThinErrorStripeMark() {
    return false;
  }
}
