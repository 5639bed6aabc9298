/*
 * Checks that InlineCompletionSessionListener turns inline completion events into the model's
 * hasInlineCompletionSession flag. Request sets the flag, Show leaves it set, and Hide clears it.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.inline.completion.InlineCompletionEventType
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.ide.model.InlineCompletionEventsModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class InlineCompletionSessionListenerTest {
  /** A request opens the session the client is told of, hiding closes it; other events leave it as it is. */
  @Test
  fun requestAndHideOpenAndCloseTheSession() {
    val lifetime = LifetimeDefinition()
    @Suppress("DEPRECATION")
    val model = InlineCompletionEventsModel.create(lifetime, Protocol("host", Serializers(), lifetime))
    val listener = InlineCompletionSessionListener(model)

    listener.on(InlineCompletionEventType.Request())
    // Show comes between Request and Hide and must not clear the flag.
    listener.on(InlineCompletionEventType.Show())
    assertEquals(true, model.hasInlineCompletionSession.value)
    listener.on(InlineCompletionEventType.Hide())
    assertEquals(false, model.hasInlineCompletionSession.value)
  }
}
