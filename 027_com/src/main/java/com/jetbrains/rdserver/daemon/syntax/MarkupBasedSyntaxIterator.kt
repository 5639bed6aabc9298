/*
 * Exposes range highlighters from a markup iterator one at a time, reading start, end and keys
 * from whatever the delegate currently peeks at, and disposes the delegate on dispose.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.MarkupIterator
import com.intellij.openapi.editor.ex.RangeHighlighterEx

/**
 * Adapts a [MarkupIterator] over range highlighters to [THighlighterIterator].
 */
class MarkupBasedSyntaxIterator(private val delegate: MarkupIterator<RangeHighlighterEx>) : THighlighterIterator<RangeHighlighterEx> {
  /**
   * Peeking does not consume, so this stays valid until advance, but only while atEnd is false.
   */
  override fun getCurrent(): RangeHighlighterEx = delegate.peek()!!

  override fun getTextAttributesKeys(): Array<TextAttributesKey> =
    getTextAttributesKeys(current) ?: TextAttributesKey.EMPTY_ARRAY

  override fun getStart(): Int = current.startOffset
  override fun getEnd(): Int = current.endOffset
  override fun atEnd(): Boolean = !delegate.hasNext()
  override fun advance() { delegate.next() }

  override fun dispose() { delegate.dispose() }
}
