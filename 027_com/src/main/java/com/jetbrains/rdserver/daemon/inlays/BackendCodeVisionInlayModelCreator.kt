/*
 * Turns range markers that carry a code vision entry into highlighter models sent to the thin
 * client. accept picks out markers that have an entry under codeVisionEntryOnHighlighterKey.
 * createModel expects accept to have returned true, reads that entry and converts it with toModel
 * according to its concrete type. It wraps the result with the marker's id, offsets and greedy
 * flags, the contributor's document version and the shared package-level properties.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.codeInsight.codeVision.codeVisionEntryOnHighlighterKey
import com.intellij.codeInsight.codeVision.ui.model.CounterCodeVisionEntry as CodeVisionCounterEntry
import com.intellij.codeInsight.codeVision.ui.model.RichTextCodeVisionEntry as CodeVisionRichTextEntry
import com.intellij.codeInsight.codeVision.ui.model.TextCodeVisionEntry as CodeVisionTextEntry
import com.intellij.codeInsight.codeVision.ui.model.ZeroWidthCodeVisionEntry as CodeVisionZeroWidthEntry
import com.intellij.codeInsight.codeVision.ui.model.ZombieCodeVisionEntry as CodeVisionZombieEntry
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.jetbrains.rd.ide.model.CodeVisionEntryBase
import com.jetbrains.rd.ide.model.CodeVisionHighlighterModel
import com.jetbrains.rd.ide.model.CounterCodeVisionEntry
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.RichTextCodeVisionEntry
import com.jetbrains.rd.ide.model.TextCodeVisionEntry
import com.jetbrains.rd.ide.model.ZeroWidthCodeVisionEntry
import com.jetbrains.rd.ide.model.ZombieCodeVisionEntry
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.RichText
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendRangeMarkerModelCreator

class BackendCodeVisionInlayModelCreator : BackendRangeMarkerModelCreator {

  // Maps an IDE code vision entry to its protocol model for the thin client
  private fun toModel(entry: CodeVisionEntry): CodeVisionEntryBase {
    val icon = entry.icon?.toModel()
    // Despite its name, moreIcon holds the entry's longPresentation, and it is passed in the
    // moreIcon position of every model built below.
    val moreIcon = entry.longPresentation
    val tooltip = entry.tooltip
    val providerId = entry.providerId
    // Each supported entry type maps to the protocol class of the same kind with an empty trailing
    // list. Any other type makes error() throw IllegalStateException, so a new entry kind fails
    // loudly until a branch is added.
    return when (entry) {
      is CodeVisionRichTextEntry ->
        RichTextCodeVisionEntry(
          RichText.toRichText(entry.text).toRichTextModel(), providerId, icon, moreIcon, tooltip, emptyList()
        )
      is CodeVisionCounterEntry ->
        CounterCodeVisionEntry(entry.count, entry.text, providerId, icon, moreIcon, tooltip, emptyList())
      is CodeVisionTextEntry ->
        TextCodeVisionEntry(entry.text, providerId, icon, moreIcon, tooltip, emptyList())
      is CodeVisionZombieEntry ->
        ZombieCodeVisionEntry(entry.count, entry.text, providerId, icon, moreIcon, tooltip, emptyList())
      is CodeVisionZeroWidthEntry ->
        ZeroWidthCodeVisionEntry(providerId, icon, moreIcon, tooltip, emptyList())
      else ->
        error("'${entry.javaClass.name}' code vision entry isn't supposed to be sent to thin client.")
    }
  }

  /**
   * createModel's non-null assertion depends on this check, so createModel must only be called for
   * markers accepted here.
   */
  override fun accept(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): Boolean {
    return rangeMarker.getUserData(codeVisionEntryOnHighlighterKey) != null
  }

  /**
   * Offsets and greedy flags come straight from the marker, so the client range grows with edits
   * the same way as the backend one.
   */
  override fun createModel(rangeMarker: RangeMarkerEx, contributor: BackendMarkupModelContributor): HighlighterModel {
    return CodeVisionHighlighterModel(
      toModel(rangeMarker.getUserData(codeVisionEntryOnHighlighterKey)!!),
      0,
      true, contributor.documentVersion,
      rangeMarker.isGreedyToLeft,
      rangeMarker.isGreedyToRight,
      false,
      null,
      null,
      rangeMarker.id,
      properties,
      rangeMarker.startOffset,
      rangeMarker.endOffset)
  }
}
