package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Passes the highlighters added to and removed from a bound markup model on to its contributor, while [lifetime] lasts.
 */
internal class MarkupListener(private val lifetime: Lifetime, private val contributor: BackendMarkupModelContributor) : MarkupModelListener {
  override fun afterAdded(highlighter: RangeHighlighterEx) {
    if (lifetime.isAlive) contributor.addOrUpdateRangeMarkers(listOf(highlighter))
  }

  override fun beforeRemoved(highlighter: RangeHighlighterEx) {
    if (lifetime.isAlive) contributor.removeRangeMarkers(listOf(highlighter))
  }
}
