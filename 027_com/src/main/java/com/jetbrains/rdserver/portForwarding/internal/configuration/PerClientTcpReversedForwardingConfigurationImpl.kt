package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toServerSocketPortAttributes
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortImpl

/** A port of the client opened on this machine at the port that [portAttributes] prefer. */
class PerClientTcpReversedForwardingConfigurationImpl(
  override val type: PortType,
  portAttributes: ClientPortAttributes,
) : PortConfiguration.PerClientTcpReversedForwarding {
  internal var myPort: ForwardedPortImpl? = null

  val attributes: ServerSocketPortAttributes = portAttributes.toServerSocketPortAttributes()

  /** Where this machine's socket for the port stands; the port's listeners hear of each change. */
  var serverSocketPortState: ServerSocketPortState = ServerSocketPortState.NotAssigned
    set(value) { field = value; myPort?.stateChanged(value) }
}
