package com.jetbrains.rdserver.daemon.syntax;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * Walks highlighters of type T in the order of their ranges; the current one's range and text attributes keys are read
 * until {@link #atEnd()}, and {@link #dispose()} frees what the walk holds.
 */
public interface THighlighterIterator<T> {
  T getCurrent();

  TextAttributesKey[] getTextAttributesKeys();

  int getStart();

  int getEnd();

  boolean atEnd();

  void advance();

  void dispose();
}
