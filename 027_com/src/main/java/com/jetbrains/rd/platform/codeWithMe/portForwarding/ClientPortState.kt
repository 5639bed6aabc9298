package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** The port on the client side of a forwarded port: not yet bound, bound at a port and interface, or failed. */
sealed class ClientPortState {
  object NotAssigned : ClientPortState()
  data class Assigned(val clientPort: Int, val clientInterface: String) : ClientPortState()
  data class FailedToAssign(val reason: String) : ClientPortState()
}
