/*
 * Tracks whether an inline completion session is active by setting a shared model flag to true on
 * a request event and to false on a hide event.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.inline.completion.InlineCompletionEventListener
import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.jetbrains.rd.ide.model.InlineCompletionEventsModel

class InlineCompletionSessionListener(private val eventsModel: InlineCompletionEventsModel) : InlineCompletionEventListener {
  override fun on(event: InlineCompletionEventType) {
    // Any other event type leaves the flag unchanged.
    when (event) {
      is InlineCompletionEventType.Request -> eventsModel.hasInlineCompletionSession.set(true)
      is InlineCompletionEventType.Hide -> eventsModel.hasInlineCompletionSession.set(false)
    }
  }
}
