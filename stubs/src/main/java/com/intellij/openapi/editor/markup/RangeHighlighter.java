// Stand-in for the IDE host: a highlighted range of an editor.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;

public interface RangeHighlighter extends RangeMarker {
  default void dispose() {
  }

  default void setLineMarkerRenderer(LineMarkerRenderer renderer) {
  }

  default LineMarkerRenderer getLineMarkerRenderer() {
    return null;
  }

  /** The colour key this highlighter paints with, or null. */
  default com.intellij.openapi.editor.colors.TextAttributesKey getTextAttributesKey() {
    return null;
  }
}
