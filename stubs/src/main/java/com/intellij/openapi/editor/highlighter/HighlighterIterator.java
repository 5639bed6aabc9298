// Stand-in for the IDE host: walks an editor highlighter's tokens from an offset.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

public interface HighlighterIterator {
  IElementType getTokenType();

  int getStart();

  int getEnd();

  TextAttributesKey[] getTextAttributesKeys();

  void advance();

  void retreat();

  boolean atEnd();
}
