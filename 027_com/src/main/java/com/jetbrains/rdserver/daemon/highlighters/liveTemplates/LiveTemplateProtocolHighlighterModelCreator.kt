/*
 * Turns range highlighters flagged as live-template ranges into LiveTemplateHighlighterModel
 * objects. accept checks the highlighter's user-data flag, and createModel copies its layer,
 * offsets, greediness and attribute key into the protocol model.
 */
package com.jetbrains.rdserver.daemon.highlighters.liveTemplates

import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.LiveTemplateHighlighterModel
import com.jetbrains.rdserver.daemon.BackendHighlighterModelCreator
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.toModel

internal class LiveTemplateProtocolHighlighterModelCreator : BackendHighlighterModelCreator {
  override fun accept(highlighter: RangeHighlighterEx, contributor: BackendMarkupModelContributor): Boolean {
    // getUserData returns a nullable Boolean, so comparing with true rejects highlighters where
    // the flag is absent (null) as well as false.
    return highlighter.getUserData(TemplateState.TEMPLATE_RANGE_HIGHLIGHTER_KEY) == true
  }

  override fun createModel(highlighter: RangeHighlighterEx, contributor: BackendMarkupModelContributor): HighlighterModel? {
    // A highlighter without a text attributes key produces no model, since the default properties
    // and the key model both come from it.
    val key = highlighter.textAttributesKey ?: return null
    val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(key)

    return LiveTemplateHighlighterModel(
      layer = highlighter.layer,
      targetAreaIsExact = highlighter.targetArea == HighlighterTargetArea.EXACT_RANGE,
      documentVersion = contributor.documentVersion,
      greedyToLeft = highlighter.isGreedyToLeft,
      greedyToRight = highlighter.isGreedyToRight,
      errorStripeMark = highlighter.isThinErrorStripeMark,
      lineMarkerRenderer = null,
      textAttributesKey = key.toModel(),
      id = highlighter.id,
      properties = properties,
      startOffset = highlighter.startOffset,
      endOffset = highlighter.endOffset,
    )
  }
}
