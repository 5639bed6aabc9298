/*
 * Converts port-forwarding values between the rd model types (RdPortState, RdSocketAddress,
 * RdPortType, PortStrategy) and the platform's own enums and sealed states, and formats model
 * states as readable strings. Client-side port states, strategies and attributes map onto their
 * server-socket counterparts and back, while model port states map one way onto server-socket
 * states. Every function here is a stateless extension, so calls need no particular order.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.utils

import com.jetbrains.codeWithMe.model.PortStrategy
import com.jetbrains.codeWithMe.model.RdPortDirectionType
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdPortStateFailed
import com.jetbrains.codeWithMe.model.RdPortStateListening
import com.jetbrains.codeWithMe.model.RdPortStateNotInitialized
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortPickingStrategy
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ClientPortState
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortPickingStrategy
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import java.net.Inet4Address
import java.net.InetSocketAddress

fun RdSocketAddress.readable(): String = "$networkInterface:$port"

fun RdPortState.readable(): String =
  when (this) {
    is RdPortStateNotInitialized -> "NOT_INITIALIZED"
    is RdPortStateListening -> "LISTENING - ${socketAddress.readable()}"
    is RdPortStateFailed -> "FAILED - $failedReason"
    else -> "UNKNOWN - $this"
  }

/**
 * Yields null for every state other than listening, so callers can test for a bound address
 * without matching the type themselves.
 */
val RdPortState.listeningSocketAddress: RdSocketAddress?
  get() =
    when (this) {
      is RdPortStateListening -> socketAddress
      else -> null
    }

/**
 * A failed state with a null reason becomes FailedToAssign("Unknown"), and any unmatched subclass
 * also becomes a failure whose reason embeds its string form, so every input maps to some state.
 */
fun RdPortState.toServerSocketPortState(): ServerSocketPortState =
  when (this) {
    is RdPortStateNotInitialized -> ServerSocketPortState.NotAssigned
    is RdPortStateListening -> ServerSocketPortState.Assigned(socketAddress.port, socketAddress.networkInterface)
    is RdPortStateFailed -> ServerSocketPortState.FailedToAssign(failedReason ?: "Unknown")
    else -> ServerSocketPortState.FailedToAssign("Unknown port state: ${this}")
  }

fun InetSocketAddress.toRdSocketAddress(): RdSocketAddress {
  return RdSocketAddress(address.hostAddress, port)
}

fun RdSocketAddress.toSocketAddress(): InetSocketAddress {
  // getByName parses a literal IP string without a lookup, but a host name in networkInterface is
  // resolved through DNS.
  return InetSocketAddress(Inet4Address.getByName(networkInterface), port)
}

/**
 * These when expressions over enums have no else branch, so adding a constant to either enum stops
 * compilation until a mapping is added here.
 */
fun PortType.toRdPortType(): RdPortType =
  when (this) {
    PortType.TCP -> RdPortType.TCP
    PortType.NON_USER_TCP -> RdPortType.NON_USER_TCP
  }

fun PortDirectionType.toRdPortDirectionType(): RdPortDirectionType =
  when (this) {
    PortDirectionType.DIRECT -> RdPortDirectionType.DIRECT
    PortDirectionType.REVERSED -> RdPortDirectionType.REVERSED
  }

fun RdPortType.toPortType(): PortType =
  when (this) {
    RdPortType.TCP -> PortType.TCP
    RdPortType.NON_USER_TCP -> PortType.NON_USER_TCP
  }

fun ServerSocketPortPickingStrategy.toModel(): PortStrategy =
  when (this) {
    ServerSocketPortPickingStrategy.ERROR_WHEN_BUSY -> PortStrategy.ERROR_WHEN_BUSY
    ServerSocketPortPickingStrategy.REASSIGN_WHEN_BUSY -> PortStrategy.REASSIGN_WHEN_BUSY
  }

/**
 * The client port and interface carry over directly as the server-socket port and interface.
 */
internal fun ClientPortState.toServerSocketPortState(): ServerSocketPortState =
  when (this) {
    ClientPortState.NotAssigned -> ServerSocketPortState.NotAssigned
    is ClientPortState.Assigned -> ServerSocketPortState.Assigned(clientPort, clientInterface)
    is ClientPortState.FailedToAssign -> ServerSocketPortState.FailedToAssign(reason)
  }

internal fun ClientPortPickingStrategy.toServerSocketPortPickingStrategy(): ServerSocketPortPickingStrategy =
  when (this) {
    ClientPortPickingStrategy.REASSIGN_WHEN_BUSY -> ServerSocketPortPickingStrategy.REASSIGN_WHEN_BUSY
    ClientPortPickingStrategy.ERROR_WHEN_BUSY -> ServerSocketPortPickingStrategy.ERROR_WHEN_BUSY
  }

/**
 * The preferred port number passes through unchanged, and only the strategy enum is translated.
 */
internal fun ClientPortAttributes.toServerSocketPortAttributes(): ServerSocketPortAttributes =
  ServerSocketPortAttributes(preferredPortNumber, strategy.toServerSocketPortPickingStrategy())

/**
 * Inverse of ClientPortState.toServerSocketPortState, so a round trip keeps the port, interface
 * and failure reason.
 */
internal fun ServerSocketPortState.toClientPortState(): ClientPortState =
  when (this) {
    ServerSocketPortState.NotAssigned -> ClientPortState.NotAssigned
    is ServerSocketPortState.Assigned -> ClientPortState.Assigned(port, networkInterface)
    is ServerSocketPortState.FailedToAssign -> ClientPortState.FailedToAssign(reason)
  }
