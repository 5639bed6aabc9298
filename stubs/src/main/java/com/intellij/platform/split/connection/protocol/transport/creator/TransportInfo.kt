// Stand-in for the IDE host's split-mode connection layer: a client's transport (frames in and out, the peer's TLS certificates)
package com.intellij.platform.split.connection.protocol.transport.creator

import com.intellij.platform.split.connection.protocol.channel.frame.Frame
import java.security.cert.X509Certificate
import java.util.concurrent.CompletableFuture

interface TlsTrustManager {
  /** The certificate chain the peer presented. */
  val certificates: List<X509Certificate>
}

interface Transport {
  fun receive(): CompletableFuture<Frame?>
  fun send(frame: Frame)
  fun close()
  fun getTlsTrustManager(): TlsTrustManager
}

class TransportInfo(val name: String, val transport: Transport) {
  var transportIndex: Int = -1
    private set

  fun assignTransportIndex(index: Int) {
    transportIndex = index
  }
}

/** A client's connection as a transport; the TLS handshake and the frames are not rebuilt here: it presents no certificate and carries nothing. */
class SocketTransport(private val socket: java.net.Socket) : Transport {
  override fun receive(): CompletableFuture<Frame?> = CompletableFuture()
  override fun send(frame: Frame) {}
  override fun close() = socket.close()
  override fun getTlsTrustManager(): TlsTrustManager = object : TlsTrustManager {
    override val certificates: List<X509Certificate> get() = emptyList()
  }
}
