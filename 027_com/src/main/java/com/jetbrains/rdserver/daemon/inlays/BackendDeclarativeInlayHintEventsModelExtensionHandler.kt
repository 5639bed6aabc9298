/*
 * Listens for hint events sent through the editor markup model extension and turns each into a
 * click on a declarative inlay hint. The event's range marker id is resolved to an inlay, and its
 * hint index selects one hint from the renderer's inlay data. A synthetic click at the inlay's
 * position is then built. That click goes to DeclarativeInlayActionService, either to run the
 * clicked node's action or to open the hint's menu. Events that resolve to no declarative inlay,
 * or that carry a stale index, are dropped.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.impl.ActionWithContent
import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayActionService
import com.intellij.codeInsight.hints.declarative.impl.inlayRenderer.DeclarativeInlayRendererBase
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseEventArea
import com.jetbrains.rd.ide.model.DeclarativeHintActionInvokedEvent
import com.jetbrains.rd.ide.model.DeclarativeHintOpenMenuEvent
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.actions.ClientMouseEvent
import com.jetbrains.rdserver.actions.ClientRelativePoint
import com.jetbrains.rdserver.daemon.BackendEditorMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendMarkupModelContributor
import com.jetbrains.rdserver.daemon.BackendProtocolMarkupModelExtensionHandler

import java.awt.event.MouseEvent

class BackendDeclarativeInlayHintEventsModelExtensionHandler : BackendProtocolMarkupModelExtensionHandler {
  override fun consume(lifetime: Lifetime,
                          extensions: List<MarkupModelExtension>,
                          contributor: BackendMarkupModelContributor) {
    // Only editor contributors carry this extension; for any other contributor the when yields
    // null and the safe calls skip advise, so nothing subscribes. The subscription ends with the
    // given lifetime.
    when (contributor) {
      is BackendEditorMarkupModelContributor -> contributor.getExtension(KEY)
      else -> null
    }?.sendEvent?.advise(lifetime) event@{ hintEvent ->
      val rangeMarker = contributor.getRangeMarker(hintEvent.rangeMarkerId)
      // A marker that is missing or is not an inlay makes the handler drop the event without
      // logging.
      val inlay = rangeMarker as? Inlay<*> ?: return@event
      val renderer = inlay.renderer as? DeclarativeInlayRendererBase ?: return@event
      // Each entry of this list is one hint, and the event's hintIndex picks from it.
      val hints = renderer.toInlayData(false)

      // The index comes from the other side and may be stale: hintIndex 3 against two hints
      // (indices 0..1) is logged and dropped.
      if (hintEvent.hintIndex !in hints.indices) {
        LOG.warn("${hintEvent.hintIndex} out of bounds ${hints.indices}")
        return@event
      }
      val hintData = hints[hintEvent.hintIndex]
      val inlayPos = inlay.editor.offsetToLogicalPosition(inlay.offset)
      // Builds a single MOUSE_CLICKED event with click count 1, taking modifiers, x, y and button
      // from the remote event and placing it in the editing area at the inlay's offset. The
      // logical and visual positions are also filled in, so handlers treat it as a click on this
      // inlay.
      val editorMouseEvent = EditorMouseEvent(inlay.editor,
                                              ClientMouseEvent(inlay.editor.component,
                                                               MouseEvent.MOUSE_CLICKED,
                                                               System.currentTimeMillis(),
                                                               hintEvent.mouseEvent.modifiers,
                                                               hintEvent.mouseEvent.x,
                                                               hintEvent.mouseEvent.y,
                                                               1,
                                                               false,
                                                               hintEvent.mouseEvent.button,
                                                               inlay.editor.contentComponent.visibleRect),
                                              EditorMouseEventArea.EDITING_AREA,
                                              inlay.offset,
                                              inlayPos,
                                              inlay.editor.logicalToVisualPosition(inlayPos), false, null, inlay, null)

      when (hintEvent) {
        is DeclarativeHintActionInvokedEvent -> {
          // ActionWithContent is unwrapped to its actionData and a bare InlayActionData is used as
          // is; any other payload, including null, ends handling.
          val dataPayload = hintData.tree.getDataPayload(hintEvent.nodeIndex)
          val actionData = when (dataPayload) {
            is ActionWithContent -> dataPayload.actionData
            is InlayActionData -> dataPayload
            else -> return@event
          }
          val service = ApplicationManager.getApplication().service<DeclarativeInlayActionService>()
          service.invokeActionHandler(actionData, editorMouseEvent)
        }
        is DeclarativeHintOpenMenuEvent -> {
          val service = ApplicationManager.getApplication().service<DeclarativeInlayActionService>()
          // The menu is anchored at the remote event's x and y relative to the editor's content
          // component.
          service.invokeInlayMenu(hintData, editorMouseEvent, ClientRelativePoint(inlay.editor.contentComponent, hintEvent.mouseEvent.x, hintEvent.mouseEvent.y))
        }
        else -> {}
      }
    }
  }


  companion object {
    private val LOG = thisLogger()
  }
}
