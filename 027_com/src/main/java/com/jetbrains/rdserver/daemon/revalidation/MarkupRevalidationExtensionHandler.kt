package com.jetbrains.rdserver.daemon.revalidation

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.rd.util.setSuspend
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.HighlighterElement
import com.jetbrains.rd.ide.model.HighlighterIdList
import com.jetbrains.rd.ide.model.HighlighterList
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.ide.model.MarkupRevalidation
import com.jetbrains.rd.ide.model.RdHighlighterPosition
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.RevalidateMarkupResponse
import com.jetbrains.rd.ide.model.RevalidateMarkupResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendProtocolMarkupModelExtensionHandler
import it.unimi.dsi.fastutil.longs.LongOpenHashSet

/**
 * Handles the markup revalidation extension of a backend markup model:
 *
 * - `requestRevalidation`: the backend checks the requested document version against its current one (and answers
 *   `Retry` if they differ), then collects the registered markers overlapping the requested ranges and fires their
 *   current `RdHighlighterPosition`s via `highlightersRevalidated`.
 * - `resendHighlighters`: the backend rebuilds a `HighlighterElement` for each requested id and fires
 *   `highlightersRemoved` followed by `highlightersAdded`.
 */
class MarkupRevalidationExtensionHandler : BackendProtocolMarkupModelExtensionHandler {
  override fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor) {
    // Without the revalidation extension on this contributor, nothing is wired and neither request
    // is answered.
    val revalidationManager = contributor.getExtension(KEY) ?: return

    // Frontend asks for revalidation of some ranges: report the current positions of every registered marker
    // overlapping them.
    revalidationManager.requestRevalidation.setSuspend { _, request ->
      if (request.documentVersion != contributor.documentVersion) return@setSuspend RevalidateMarkupResult.Retry

      val updates = collectPositions(request.ranges, contributor)
      // The requested ranges are echoed back with the positions so the response can be matched to
      // its request.
      revalidationManager.highlightersRevalidated.fire(RevalidateMarkupResponse(request.ranges, updates, contributor.documentVersion))
      RevalidateMarkupResult.Ok
    }

    // Frontend asks for a resend of specific highlighter ids: rebuild their elements and publish them again.
    revalidationManager.resendHighlighters.advise(lifetime) { ids ->
      resend(ids.elements, contributor)
    }
  }

  private fun collectPositions(ranges: List<RdTextRange>, contributor: BackendMarkupModelContributor): List<RdHighlighterPosition> =
    runReadAction {
      val result = mutableListOf<RdHighlighterPosition>()
      // A marker overlapping several requested ranges is visited once per range, so ids are
      // de-duplicated here.
      val seenIds = LongOpenHashSet()
      val collectMarker: (RangeMarkerEx) -> Unit = { marker ->
        // Skip invalid markers and report each id only once.
        if (marker.isValid) {
          val id = contributor.getRangeMarkerId(marker)
          if (id != null && seenIds.add(id)) {
            result.add(RdHighlighterPosition(id, marker.startOffset, marker.endOffset))
          }
        }
      }

      // With range sources, only markers overlapping each range are visited; otherwise every
      // registered marker is scanned.
      if (contributor.hasRangeSources()) {
        // Ask the contributor for the markers overlapping each requested range.
        for (range in ranges) {
          contributor.processOverlappingMarkers(range.startOffset, range.endOffset, collectMarker)
        }
      }
      else {
        // No range source registered. Fall back to a full scan and filter by overlap with the requested ranges.
        LOG.error("No markup range sources registered for $contributor; falling back to a full scan")

        contributor.storage.allRegistered.forEach forEachMarker@{ marker ->
          val intersects = ranges.any { range -> range.startOffset <= marker.endOffset && marker.startOffset <= range.endOffset }
          if (!intersects) return@forEachMarker
          collectMarker(marker)
        }
      }
      result
    }

  private fun resend(ids: List<Long>, contributor: BackendMarkupModelContributor) {
    val removed = mutableListOf<Long>()
    val added = mutableListOf<HighlighterElement>()
    for (id in ids) {
      // Ids whose marker is gone or yields no element are dropped silently and are neither removed
      // nor re-added.
      val marker = contributor.getRangeMarker(id) ?: continue
      val element = contributor.createElement(marker) ?: continue
      // Both lists grow together, so every removed id has exactly one rebuilt element.
      removed.add(id)
      added.add(element)
    }
    // Removal fires before addition so each resent id is first dropped, then re-added; empty lists
    // fire nothing.
    if (removed.isNotEmpty()) {
      contributor.protocolMarkupModel.highlightersRemoved.fire(HighlighterIdList(removed))
    }
    if (added.isNotEmpty()) {
      contributor.protocolMarkupModel.highlightersAdded.fire(HighlighterList(added))
    }
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(MarkupRevalidationExtensionHandler::class.java)
    private val KEY = Key<MarkupRevalidation>("MARKUP_REVALIDATION_KEY")
  }
}
