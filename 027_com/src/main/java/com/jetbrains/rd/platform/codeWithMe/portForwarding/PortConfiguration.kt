package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** How a port is forwarded: shown as a URL on the client, or relayed over TCP to a client (directly, or from the client here). */
interface PortConfiguration {
  interface UrlExposure : PortConfiguration {
    val exposedUrl: String
  }

  interface TcpForwarding : PortConfiguration {
    val type: PortType
  }

  /** TCP forwarding between this machine and one client. */
  interface PerClientTcpForwarding : TcpForwarding

  /** A port of this machine opened on the client. */
  interface PerClientTcpDirectForwarding : PerClientTcpForwarding

  /** A port of the client opened on this machine. */
  interface PerClientTcpReversedForwarding : PerClientTcpForwarding
}

fun PortConfiguration.isPerClientReversedForwardedPort(): Boolean = this is PortConfiguration.PerClientTcpReversedForwarding
