package com.jetbrains.rdserver.startup

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.split.connection.protocol.transport.creator.SocketTransport
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.Dispatchers
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException

/**
 * Listens for clients that connect to the host directly: each connection becomes a transport that [RdServerConnectionManager]
 * takes; the listener stops when its lifetime ends.
 */
class RdServerDirectConnectionsListener {
  companion object {
    private val LOG = logger<RdServerDirectConnectionsListener>()
    private val instance = RdServerDirectConnectionsListener()

    fun getInstance(): RdServerDirectConnectionsListener = instance
  }

  /**
   * Binds [address] (all addresses when null) and [port]; returns where clients reach the host (this machine's loopback address
   * when bound to all addresses) and the bound port.
   */
  fun startListener(lifetime: Lifetime, connectionManager: RdServerConnectionManager, address: InetAddress?, port: RdServerPort): Pair<InetAddress, Int> {
    val serverSocket = ServerSocket(port.port, 50, address)
    lifetime.onTermination { serverSocket.close() }
    val scheduler = SingleThreadScheduler(lifetime, "RdServer direct connections")
    val thread = Thread({
      var index = 0
      while (lifetime.isAlive) {
        val socket = try {
          serverSocket.accept()
        }
        catch (e: SocketException) {
          break
        }
        val transportInfo = TransportInfo("Transport-${index++}-${socket.remoteSocketAddress}", SocketTransport(socket))
        lifetime.launch(Dispatchers.IO) {
          try {
            connectionManager.handleNewTransport(lifetime, transportInfo, scheduler)
          }
          catch (e: Exception) {
            LOG.warn("${transportInfo.name} could not be taken", e)
            transportInfo.transport.close()
          }
        }
      }
    }, "RdServer direct connections listener")
    thread.isDaemon = true
    thread.start()
    val bound = serverSocket.inetAddress.takeUnless { it.isAnyLocalAddress } ?: InetAddress.getLoopbackAddress()
    LOG.info("Listening for clients on ${bound.hostAddress}:${serverSocket.localPort}")
    return bound to serverSocket.localPort
  }
}
