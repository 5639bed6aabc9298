/*
 * Asks the backend for the hyperlink range under a ctrl-click and turns the answer into the
 * receiver's browsing session state. invokeSuspend waits on the backend call within the given
 * lifetime. It then clears receiver.requestedOffset and either stores BrowsingData, drops the
 * session, or drops it and shows a dumb-mode notification.
 */
package com.jetbrains.rdclient.hyperlinks

import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbModeBlockedFunctionality
import com.intellij.openapi.project.DumbService
import com.jetbrains.rd.ide.model.HyperlinkHighlightingArgs
import com.jetbrains.rd.ide.model.HyperlinkHighlightingDumpModeResult
import com.jetbrains.rd.ide.model.HyperlinkHighlightingResult
import com.jetbrains.rd.ide.model.hyperlinkHighlightingModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdclient.hyperlinks.FrontendCtrlClickHost.BrowsingData
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rdclient.util.idea.toIdeaRange

private class FrontendCtrlClickHostRequestHyperlink(
  private val lifetime: LifetimeDefinition,
  private val receiver: FrontendCtrlClickHost,
  private val editor: Editor,
  private val offset: Int,
  private val backend: IdeBackend,
  private val args: HyperlinkHighlightingArgs,
) {
  suspend fun invokeSuspend() {
    // A failed call is logged by getOrLogException and becomes null, which falls into the drop
    // branch below.
    val result = runCatching {
      backend.solution.hyperlinkHighlightingModel.getElementRange.startSuspending(lifetime, args)
    }.getOrLogException(FrontendCtrlClickHost.LOG)
    assert(lifetime.isAlive)
    // Cleared on every path, including the early return for an empty range.
    receiver.requestedOffset = null
    when (result) {
      null -> receiver.dropBrowsingSession()
      is HyperlinkHighlightingResult -> {
        val range = result.textRange.toIdeaRange()

        // An empty range returns without touching browsingSession, so any earlier session value
        // stays as it was.
        if (range.isEmpty) return

        FrontendCtrlClickHost.LOG.debug("got hyperlink for range $range")
        receiver.browsingSession.value = BrowsingData(editor, offset, range)
      }
      is HyperlinkHighlightingDumpModeResult -> {
        // The backend reported it cannot resolve links in dumb mode, so the session is dropped and
        // its message is shown for the RDClientHyperlink functionality.
        receiver.dropBrowsingSession()
        DumbService.getInstance(receiver.project).showDumbModeNotificationForFunctionality(
          result.message,
          DumbModeBlockedFunctionality.RDClientHyperlink,
        )
      }
    }
  }
}
