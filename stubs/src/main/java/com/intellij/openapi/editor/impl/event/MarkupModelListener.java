// Stand-in for the IDE host: hears of the highlighters added to and removed from a markup model.
package com.intellij.openapi.editor.impl.event;

import com.intellij.openapi.editor.ex.RangeHighlighterEx;

public interface MarkupModelListener {
  default void afterAdded(RangeHighlighterEx highlighter) {
  }

  default void beforeRemoved(RangeHighlighterEx highlighter) {
  }
}
