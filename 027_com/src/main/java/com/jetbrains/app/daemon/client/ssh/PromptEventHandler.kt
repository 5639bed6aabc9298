/*
 * Handles a prompt event from the daemon, replying through the supplied suspend sink.
 */
package com.jetbrains.app.daemon.client.ssh

import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptEvent
import com.jetbrains.app.daemon.endpoints.ssh.shared.ws.PromptResponse

interface PromptEventHandler {
  fun handlePromptEvent(promptEvent: PromptEvent, sink: suspend  (PromptResponse) -> Unit)
}
