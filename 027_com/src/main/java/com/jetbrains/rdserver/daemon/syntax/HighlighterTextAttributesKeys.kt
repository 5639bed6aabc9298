package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.ex.RangeHighlighterEx

/**
 * The text attributes keys a markup highlighter paints with: its one key, or null when it has none.
 */
internal fun getTextAttributesKeys(highlighter: RangeHighlighterEx): Array<TextAttributesKey>? =
  highlighter.textAttributesKey?.let { arrayOf(it) }
