package com.jetbrains.rdserver.portForwarding.internal.configuration

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toServerSocketPortAttributes
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortImpl

/** A port of this machine opened on the client at the port that [clientPortAttributes] prefer. */
class PerClientTcpForwardingConfigurationImpl(
  override val type: PortType,
  clientPortAttributes: ClientPortAttributes,
) : PortConfiguration.PerClientTcpDirectForwarding {
  internal var myPort: ForwardedPortImpl? = null

  val attributes: ServerSocketPortAttributes = clientPortAttributes.toServerSocketPortAttributes()

  /** Where the client's socket stands, as the client reports it; the port's listeners hear of each change. */
  var serverSocketPortState: ServerSocketPortState = ServerSocketPortState.NotAssigned
    set(value) { field = value; myPort?.stateChanged(value) }
}
