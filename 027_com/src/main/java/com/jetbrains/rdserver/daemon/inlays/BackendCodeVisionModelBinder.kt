/*
 * Mirrors code vision lens range markers from an editor into a backend markup contributor. consume
 * accepts only editor contributors whose editor has a project, then bind does three things. It
 * registers a range source that answers overlap queries from the current lens context, seeds the
 * contributor with all markers that are already valid, and subscribes to the model's add and
 * remove notifications. Those notifications are debounced for 2000 ms and applied as one batch on
 * the EDT. Every registration is tied to the given lifetime.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.codeVision.CodeVisionModel
import com.intellij.codeInsight.codeVision.lensContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.util.ui.update.DebouncedUpdates
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendEditorMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendProtocolMarkupModelExtensionHandler
import kotlin.sequences.asIterable
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers

class BackendCodeVisionModelBinder : BackendProtocolMarkupModelExtensionHandler {
  /**
   * Queued events keep the kind of change each marker list came from, so a batch can split them
   * again.
   */
  sealed interface LensEvent {
    data class AddOrUpdate(val markers: List<RangeMarker>) : LensEvent
    data class Remove(val markers: List<RangeMarker>) : LensEvent
  }


  override fun consume(lifetime: Lifetime, extensions: List<MarkupModelExtension>, contributor: BackendMarkupModelContributor) {
    if (contributor !is BackendEditorMarkupModelContributor) return

    val editor = contributor.editor

    editor.project ?: return

    bind(contributor, lifetime, editor)
  }

  private fun bind(contributor: BackendEditorMarkupModelContributor, lifetime: Lifetime, editor: Editor) {
    // With no lens context at bind time, nothing is registered or seeded.
    val context = editor.lensContext ?: return
    contributor.registerRangeSource(lifetime) { startOffset, endOffset, processor ->
      val context = editor.lensContext //look up the current context rather than the one captured at bind time
      // The overlap test is inclusive: an item spanning 10..20 matches a query of 20..30, because
      // 10 <= 30 and 20 <= 20. Invalid markers and markers that are not RangeMarkerEx are skipped.
      context?.validResult?.forEach { item ->
        if (item.isValid && item.startOffset <= endOffset && startOffset <= item.endOffset) {
          (item as? RangeMarkerEx)?.let(processor)
        }
      }
    }
    val updateQueue = DebouncedUpdates.forScope<LensEvent>(lifetime.coroutineScope, "BackendCodeVisionModelBinder", 2000.toDuration(DurationUnit.MILLISECONDS))
      .withContext(Dispatchers.EDT)
      .runBatched { toProcess ->
        val toAddOrUpdate = ArrayList<RangeMarker>()
        val toRemove = ArrayList<RangeMarker>()
        // Events are merged in arrival order, so one batch may contain several add and remove
        // events.
        toProcess.forEach {
          when (it) {
            is LensEvent.AddOrUpdate -> toAddOrUpdate.addAll(it.markers)
            is LensEvent.Remove -> toRemove.addAll(it.markers)
          }
        }
        // Removals run before add-or-update, so the add-or-update for a marker listed in both is
        // applied last.
        WriteIntentReadAction.run {
          contributor.removeRangeMarkers(toRemove)
          contributor.addOrUpdateRangeMarkers(toAddOrUpdate)
        }
      }

    val listener: CodeVisionModel.Listener = object : CodeVisionModel.Listener {
      override fun added(markers: List<RangeMarker>) {
        updateQueue.queue(LensEvent.AddOrUpdate(markers))
      }

      override fun removed(markers: List<RangeMarker>) {
        updateQueue.queue(LensEvent.Remove(markers))
      }
    }
    // The listener below reports only changes made after it is attached.
    contributor.addOrUpdateRangeMarkers(context.validResult.asIterable())
    context.codeVisionModel.addCodeVisionListener(lifetime, listener)
  }
}
