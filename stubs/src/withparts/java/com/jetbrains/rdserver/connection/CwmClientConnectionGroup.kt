// Stand-in for the IDE host: the connections of one client certificate; a wire's status is the manager's decision on the client
package com.jetbrains.rdserver.connection

import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.WireConnectStatus
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.startup.RdServerConnectionManager
import com.jetbrains.rdserver.startup.SecureClientData
import java.util.concurrent.CompletableFuture

class CwmClientConnectionGroup(private val manager: RdServerConnectionManager, val data: SecureClientData, val requirePassword: Boolean) {
  val groupKey: String get() = data.clientFingerprint
  val id: String get() = "${data.userName}-${data.clientFingerprint}"
  private val lifetime = LifetimeDefinition()

  fun registerWire(wire: ICodeWithMeWire, clientData: SecureClientData): CompletableFuture<WireConnectStatus> {
    val decision = CompletableFuture<ClientAcceptState>()
    manager.askForConfirmationIfNeeded(id, clientData, wire, decision)
    return decision.thenApply { if (it == ClientAcceptState.Accepted) WireConnectStatus.ACCEPTED else WireConnectStatus.USER_DECLINED }
  }

  fun terminateLifetime() {
    lifetime.terminate()
    manager.removeGroup(this)
  }
}
