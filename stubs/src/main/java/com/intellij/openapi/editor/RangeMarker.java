// Stand-in for the IDE host: a range of a document that follows its edits.
package com.intellij.openapi.editor;

public interface RangeMarker {
  Document getDocument();

  int getStartOffset();

  int getEndOffset();

  boolean isValid();
}
