// Stand-in for the IDE host's split-mode connection layer: a wire's connection states and statuses, the wire and its password handler
package com.intellij.platform.split.connection.protocol

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.jetbrains.rd.framework.IWire
import com.jetbrains.rd.util.reactive.IPropertyView

sealed class ConnectionState {
  object NOT_CONNECTED : ConnectionState()
  object CONNECTED : ConnectionState()
  object CLOSED : ConnectionState()
  object DECLINED : ConnectionState()
  class FAULTED(val throwable: Throwable) : ConnectionState()

  companion object {
    fun isAlive(state: ConnectionState): Boolean = state == NOT_CONNECTED || state == CONNECTED
  }
}

/** What a host answers a connecting client. */
enum class WireConnectStatus {
  ACCEPTED, PASSWORD_REQUIRED, USER_DECLINED, DECLINED, GUEST_LIMIT_REACHED, JOIN_PIN, SESSION_TOKEN, INTERNAL_ERROR,
  WIRE_EXIST, CURRENT_CONFIRMED_FRAME_ACK, TRANSPORT_INDEX, TRANSPORT_ACCEPTANCE, PRE_PROTOCOL_MESSAGE, FORCE_TERMINATE_WIRE
}

/** A refusal that the peer is told of. */
class PeerVisibleErrorCode(val status: WireConnectStatus, message: String) : Exception(message)

interface IPasswordAuthHandler {
  fun setClientId(clientId: ClientId)
}

/** A wire of one client over its current transport. */
interface ICodeWithMeWire : IWire {
  val id: String
  val clientId: ClientId
  val connectionState: IPropertyView<ConnectionState>
  val transportInfo: TransportInfo?
  fun replaceTransport(transportInfo: TransportInfo)
  fun startDeliveringMessages()
}
