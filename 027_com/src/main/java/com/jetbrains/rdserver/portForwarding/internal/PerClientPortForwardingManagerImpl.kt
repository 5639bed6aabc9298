package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableMap
import java.util.UUID

/** The ports forwarded to one client session and whether forwarding is on; the session's model host serves them to the client. */
class PerClientPortForwardingManagerImpl : PerClientPortForwardingManager {
  val portForwardingEnabled: Property<Boolean> = Property(true)

  /** The forwarded ports, each under a key of its own. */
  val forwardedPorts: ViewableMap<UUID, ForwardedPortImpl> = ViewableMap()
}
