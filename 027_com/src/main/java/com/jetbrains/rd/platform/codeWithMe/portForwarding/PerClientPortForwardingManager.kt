package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service

/** The ports forwarded to one client session; a service of that session. */
interface PerClientPortForwardingManager {
  companion object {
    fun getInstance(session: ClientAppSession): PerClientPortForwardingManager = session.service<PerClientPortForwardingManager>()
  }
}
