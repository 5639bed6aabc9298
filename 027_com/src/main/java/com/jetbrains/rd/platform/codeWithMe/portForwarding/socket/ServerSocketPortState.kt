package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

/** The local server socket of a forwarded port: not yet bound, bound at a port and interface, or failed. */
sealed class ServerSocketPortState {
  object NotAssigned : ServerSocketPortState()
  data class Assigned(val port: Int, val networkInterface: String) : ServerSocketPortState()
  data class FailedToAssign(val reason: String) : ServerSocketPortState()
}
