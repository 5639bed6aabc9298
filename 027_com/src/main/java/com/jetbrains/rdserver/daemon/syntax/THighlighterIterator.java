package com.jetbrains.rdserver.daemon.syntax;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * A highlighter iterator that also hands out its current item: the ranges of a document's highlighting, in order of their
 * start, each with its text attributes keys. Disposed when the walk is done.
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
