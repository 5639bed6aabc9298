// Stand-in for the IDE host: walks an editor highlighter's tokens from an offset.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface HighlighterIterator {
  int getStart();

  int getEnd();

  TextAttributesKey[] getTextAttributesKeys();

  void advance();

  boolean atEnd();
}
