/*
 * Mirrors an editor's inlays to a backend markup contributor so the remote side can show them.
 * consume acts only on editor contributors and hands them to bind. bind registers a range source
 * covering inline, block and after-line-end inlays, sends all existing inlays, then attaches
 * BindListener and a declarative-inlay update subscription. The two insertion-ordered sets are
 * shared by the listener and the subscription, and a change that arrives during batch mode is
 * added to the modified set instead of being sent. Both subscriptions are tied to nested
 * disposables of the lifetime, so they end when it ends.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayUpdateListener
import com.intellij.codeInsight.hints.declarative.impl.InlayData
import com.intellij.codeInsight.hints.declarative.impl.inlayRenderer.DeclarativeInlayRendererBase
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayModel
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.daemon.BackendEditorMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendProtocolMarkupModelExtensionHandler

internal class BackendInlayModelBinder : BackendProtocolMarkupModelExtensionHandler {

  override fun consume(
    lifetime: Lifetime,
    extensions: List<MarkupModelExtension>,
    contributor: BackendMarkupModelContributor,
  ) {
    when (contributor) {
      is BackendEditorMarkupModelContributor -> {
        val editor = contributor.editor
        editor.inlayModel.setConsiderCaretPositionOnDocumentUpdates(false)
        val inlayModel = editor.inlayModel
        val appSession = contributor.appSession
        bind(contributor, lifetime, inlayModel, appSession)
      }
      else -> {}
    }
  }

  private fun bind(
    contributor: BackendEditorMarkupModelContributor,
    lifetime: Lifetime,
    inlayModel: InlayModel,
    session: ClientAppSession,
  ) {
    // For a queried range, each inline, block and after-line-end inlay is passed to the processor
    // in that order; the casts require every inlay to also be a RangeMarkerEx.
    contributor.registerRangeSource(lifetime) { from, to, processor ->
      for (inlay in inlayModel.getInlineElementsInRange(from, to)) {
        processor.invoke(inlay as RangeMarkerEx)
      }
      for (inlay in inlayModel.getBlockElementsInRange(from, to)) {
        processor.invoke(inlay as RangeMarkerEx)
      }
      for (inlay in inlayModel.getAfterLineEndElementsInRange(from, to)) {
        processor.invoke(inlay as RangeMarkerEx)
      }
    }

    // These sets are passed to BindListener, and the topic callback below also adds to modified;
    // being sets, an inlay changed twice is held once.
    val modified = LinkedHashSet<RangeMarkerEx>()
    val deleted = LinkedHashSet<RangeMarkerEx>()
    val listener = BindListener(inlayModel, modified, contributor, session, deleted)

    // Existing inlays are sent in chunks of 200
    inlayModel.getBlockElementsInRange(0, Int.MAX_VALUE).map { it as RangeMarker }.chunked(200).forEach { contributor.addOrUpdateRangeMarkers(it) }
    // The range 0 to Int.MAX_VALUE spans the whole document; for example, 450 inline inlays are
    // sent as lists of 200, 200 and 50.
    inlayModel.getInlineElementsInRange(0, Int.MAX_VALUE).map { it as RangeMarker }.chunked(200).forEach { contributor.addOrUpdateRangeMarkers(it) }
    inlayModel.getAfterLineEndElementsInRange(0, Int.MAX_VALUE).map { it as RangeMarker }.chunked(200).forEach { contributor.addOrUpdateRangeMarkers(it) }

    // The listener is attached only after the initial send.
    inlayModel.addListener(listener, lifetime.createNestedDisposable())

    contributor.project?.messageBus?.connect(lifetime.createNestedDisposable())?.subscribe(
      DeclarativeInlayUpdateListener.TOPIC,
      object : DeclarativeInlayUpdateListener {
        override fun afterModelUpdate(
          inlay: Inlay<out DeclarativeInlayRendererBase<*>>,
          oldModel: List<InlayData>,
          newModel: List<InlayData>,
        ) {
          // The topic is project-wide, so updates for inlays in other editors are ignored.
          if (inlay.editor != contributor.editor) return
          if (!needsFrontendUpdate(oldModel, newModel)) return

          val rangeMarker = inlay as RangeMarkerEx
          // During batch mode the inlay goes into the shared modified set; otherwise it is sent
          // alone at once.
          if (inlayModel.isInBatchMode) {
            modified.add(rangeMarker)
          } else {
            contributor.addOrUpdateRangeMarkers(listOf(rangeMarker))
          }
        }
      },
    )
  }
}
