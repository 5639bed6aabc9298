// Stand-in for the IDE host: a folded range of an editor's text, with its placeholder.
package com.intellij.openapi.editor;

public interface FoldRegion extends RangeMarker {
  boolean isExpanded();

  void setExpanded(boolean expanded);

  String getPlaceholderText();

  void setPlaceholderText(String text);
}
