// Stand-in for the IDE host's split-mode connection layer: the TLS wire over a client's transport (its trust check decides whether it connects), wire reuse
package com.intellij.platform.split.connection.protocol.wire

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.protocol.ConnectionState
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.IPasswordAuthHandler
import com.intellij.platform.split.connection.protocol.WireConnectStatus
import com.intellij.platform.split.connection.protocol.negotiation.WireNegotiator
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.intellij.platform.split.connection.protocol.wire.storage.WireStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import java.security.cert.X509Certificate
import java.util.concurrent.CompletableFuture

interface SessionTokenHandler

/**
 * The wire checks the peer's certificate chain with [trustCheck] off the caller's thread: ACCEPTED connects it, a refusal
 * (an exception) declines it, any other status leaves it waiting. Pins and passwords are not exchanged here.
 */
class SecureWireOverStreamTransport(
  lifetime: Lifetime,
  val scheduler: IScheduler,
  override val id: String,
  override val clientId: ClientId,
  transportInfo: TransportInfo,
  val createServer: Boolean,
  trustCheck: SecureWireOverStreamTransport.(List<X509Certificate>) -> WireConnectStatus,
  pinReceived: (List<X509Certificate>, ByteArray) -> Unit,
  authHandler: IPasswordAuthHandler? = null,
  sessionTokenHandler: SessionTokenHandler? = null,
  negotiator: WireNegotiator? = null,
) : ICodeWithMeWire {
  override val connectionState: Property<ConnectionState> = Property(ConnectionState.NOT_CONNECTED)

  @Volatile
  override var transportInfo: TransportInfo? = transportInfo
    private set

  init {
    CompletableFuture.runAsync {
      val state = try {
        if (trustCheck(this, transportInfo.transport.getTlsTrustManager().certificates) == WireConnectStatus.ACCEPTED) ConnectionState.CONNECTED else null
      }
      catch (e: Exception) {
        ConnectionState.DECLINED
      }
      if (state != null && lifetime.isAlive) connectionState.set(state)
    }
  }

  override fun replaceTransport(transportInfo: TransportInfo) {
    this.transportInfo = transportInfo
  }

  override fun startDeliveringMessages() {}
}

class WireInfo(val wire: ICodeWithMeWire, val lifetimeDefinition: LifetimeDefinition)

sealed class WireReuseStrategy {
  abstract val name: String

  class ExistingWire(val wire: ICodeWithMeWire) : WireReuseStrategy() {
    override val name: String get() = "ExistingWire"
  }

  object NewWire : WireReuseStrategy() {
    override val name: String get() = "NewWire"
  }
}

object WireReuseUtil {
  /** A stored wire of the client takes the transport; else a new wire is made. */
  fun negotiateWireReuseStrategy(clientId: ClientId, storage: WireStorage, transportInfo: TransportInfo): WireReuseStrategy? =
    storage.getWireOrNull(clientId)?.let { WireReuseStrategy.ExistingWire(it.wireInfo.wire) } ?: WireReuseStrategy.NewWire
}
