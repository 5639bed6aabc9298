package com.jetbrains.rdserver.startup

import com.intellij.codeWithMe.asContextElement
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import kotlin.coroutines.CoroutineContext

/**
 * A controlling client's connection over one wire: its application session lives until the wire ends or the controller is
 * disposed (a second dispose does nothing).
 */
internal class PersistentCwmConnectionController(
  wireLifetime: Lifetime,
  val protocol: Protocol,
  val clientData: SecureClientData,
  val manager: RdServerConnectionManager,
  val wire: ICodeWithMeWire,
) {
  val sessionLifetime: LifetimeDefinition = wireLifetime.createNested()
  val appSession: RemoteAppSessionImpl = RemoteAppSessionImpl(clientData.clientId, protocol, true)

  /** Coroutines of this client run with its client id. */
  fun getClientContext(): CoroutineContext = clientData.clientId.asContextElement()

  fun dispose() {
    sessionLifetime.terminate()
  }
}
