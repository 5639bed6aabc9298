/*
 * Walks the lexer highlighter's tokens from fragmentStart and exposes only those carrying at least
 * one text attributes key, stopping at the first token starting at or after fragmentEnd. The init
 * block and advance share the cached attributesKeys, so the accessors reflect the last token
 * checked.
 */
package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.editor.highlighter.HighlighterIterator

/**
 * Wraps an [EditorHighlighter] lexer-based iterator as a [THighlighterIterator] for syntax highlighting,
 * skipping tokens without text attributes keys.
 */
class LexerBasedSyntaxIterator(
  lexerHighlighter: EditorHighlighter,
  fragmentStart: Int,
  private val fragmentEnd: Int,
) : THighlighterIterator<SyntaxHighlighterData> {

  private val delegate: HighlighterIterator = lexerHighlighter.createIterator(fragmentStart)
  private var attributesKeys: Array<TextAttributesKey>? = null

  init {
    // If the first token has no keys, skip ahead so iteration begins on a keyed token or at the
    // end.
    if (!atEnd() && !calculateCurrentKey()) advance()
  }

  /**
   * The non-null assertion relies on not being atEnd, since calculateCurrentKey last saw keys
   * then.
   */
  override fun getCurrent(): SyntaxHighlighterData =
    SyntaxHighlighterData(start, end, attributesKeys!!)

  override fun getTextAttributesKeys(): Array<TextAttributesKey> =
    attributesKeys ?: TextAttributesKey.EMPTY_ARRAY

  override fun getStart(): Int = delegate.start
  override fun getEnd(): Int = delegate.end
  /**
   * A token straddling fragmentEnd is still reported, because only its start is compared.
   */
  override fun atEnd(): Boolean = delegate.atEnd() || delegate.start >= fragmentEnd

  override fun advance() {
    do {
      delegate.advance()
    } while (!(atEnd() || calculateCurrentKey()))
  }

  private fun calculateCurrentKey(): Boolean {
    attributesKeys = delegate.textAttributesKeys
    return attributesKeys?.isNotEmpty() == true
  }

  override fun dispose() {}
}
