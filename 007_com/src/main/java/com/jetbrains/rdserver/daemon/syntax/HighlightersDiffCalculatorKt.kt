package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.platform.util.userData
import java.util.Arrays

/**
 * Walks both iterators in order and collects the old highlighters and the new ones
 * that have no identical counterpart (same range and text attributes keys) on the other side.
 */
fun <TOld, TNew> calculateDiff(old: THighlighterIterator<TOld>, iterator: THighlighterIterator<TNew>): Pair<List<TOld>, List<TNew>> {
  val unchangedOld = arrayListOf<TOld>()
  val changedNew = arrayListOf<TNew>()

  while (!old.atEnd() || !iterator.atEnd()) {
    while (!old.atEnd() && (iterator.atEnd() || old.start < iterator.start)) {
      unchangedOld.add(old.current)
      old.advance()
    }

    while (!iterator.atEnd() && (old.atEnd() || old.end > iterator.end)) {
      changedNew.add(iterator.current)
      iterator.advance()
    }

    if (old.atEnd() || iterator.atEnd()) {
      continue
    }

    if (!(old.start == iterator.start && old.end == iterator.end &&
          Arrays.equals(old.textAttributesKeys, iterator.textAttributesKeys))) {
      unchangedOld.add(old.current)
      changedNew.add(iterator.current)
    }
    iterator.advance()
    old.advance()
  }

  assert(old.atEnd() && iterator.atEnd())

  return Pair(unchangedOld, changedNew)
}

/**
 * Text attributes keys stored in the user data of this range highlighter.
 */
var RangeHighlighter.textAttributesKeys: Array<TextAttributesKey>? by userData()

fun <T> THighlighterIterator<T>.toList(): List<T> {
  val result = arrayListOf<T>()
  try {
    while (!atEnd()) {
      result.add(current)
      advance()
    }
  } finally {
    dispose()
  }

  return result
}
