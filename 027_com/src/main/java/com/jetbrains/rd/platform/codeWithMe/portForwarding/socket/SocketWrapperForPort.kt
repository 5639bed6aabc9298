/*
 * Bridges forwarded connections from a port-forwarding channel to a TCP service on the loopback
 * address at the descriptor's port. For each connection the channel reports, it creates a nested
 * lifetime and registers handlers that write incoming bytes and half-close signals into a
 * destination socket. A daemon thread then dials the port, reports readiness and pumps bytes back
 * to the listener until EOF, timeout or error. The thread and the handlers share that socket
 * through an AtomicReference. Local ports of open destination sockets are tracked so that a
 * connection looping back into the same listener is refused.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/**
 * One instance serves one forwarded port; construction wires the connection handler and announces
 * the destination immediately.
 */
internal class SocketWrapperForPort(
  private val lifetime: Lifetime,
  private val descriptor: RdForwardedPortDescriptor,
  private val channel: PortForwardingConnectionRouter.PortChannel,
) {
  private val meter = TelemetryManager.getMeter(RDCT)
  /**
   * Counts bytes read from the destination socket and passed to the listener.
   */
  private val sentBytesCounter = meter.counterBuilder("rdct.SocketWrapperForPort.sentBytes").setUnit("bytes").build()
  /**
   * Counts bytes from the listener that are written into the destination socket.
   */
  private val receivedBytesCounter = meter.counterBuilder("rdct.SocketWrapperForPort.receivedBytes").setUnit("bytes").build()

  // Local ports of the destination sockets this wrapper has opened. A connection whose client port
  // lands here is port forwarding looping back into itself — see monitorConnection below.
  private val ownDestinationPorts = ConcurrentHashMap.newKeySet<Int>()

  init {
    logger.info("Starting socket wrapper for port ${descriptor.portNumber}")
    // The handler is installed before fireDestinationAttached on the next step, so it is already
    // in place when the destination is announced.
    channel.setConnectionOpenedHandler { key, clientInitiatedPortNumber ->
      if (logger.isDebugEnabled) logger.debug("Socket For Port. Received a new connection. id: ${key.connectionId}, client port: $clientInitiatedPortNumber")
      monitorConnection(key.connectionId, clientInitiatedPortNumber)
    }

    channel.fireDestinationAttached()
  }

  /**
   * Runs on whatever thread delivers the opened-connection event, and returns once the connection
   * is registered and its pump thread is started. All socket work happens on that thread and in
   * the registered handlers.
   */
  private fun monitorConnection(
    connectionId: String,
    clientInitiatedPortNumber: Int
  ) {
    val portNumber = descriptor.portNumber

    // Ends with the wrapper's lifetime, on onClosed, on a refused or duplicate connection, or
    // explicitly. Ending it closes the socket and stops the read loop.
    val connectionLifetimeDef = lifetime.createNested()
    val connectionLifetime = connectionLifetimeDef.lifetime

    // Destination socket of this connection. Set by the connection thread below and read by the
    // handlers, which run on other threads, so it is always reached through [socketRef].
    val socketRef = AtomicReference<Socket?>(null)

    // Returns false for an id already registered; the handlers live only as long as
    // connectionLifetime.
    val registered = channel.registerConnection(connectionLifetime,
                                                connectionId,
                                                PortForwardingConnectionRouter.ConnectionHandlers(
      onTraffic = { data ->
        val socket = socketRef.get()
        if (socket == null) {
          // Traffic arrived before the destination socket was opened.
          logger.error("Protocol violation: received traffic chunk ${data.counter} before the connection was ready, id: $connectionId")
        }
        else {
          // A failed write is reported to the channel as a destination output shutdown for this
          // id.
          try {
            receivedBytesCounter.add(data.bytes.size.toLong())
            if (logger.isTraceEnabled) logger.trace("got chunk ${data.counter} on id: $connectionId")

            socket.getOutputStream().write(data.bytes)
          }
          catch (e: IOException) {
            logger.debug("sendToServer: Failed to write to outputStream of <$portNumber>, id: $connectionId", e)
            channel.fireDestinationOutputShutdown(connectionId)
          }
        }
      },
      onPeerInputShutdown = {
        if (logger.isDebugEnabled) logger.debug("clientSocketInputShutdown -> Closing connection to <$portNumber>, id: $connectionId")

        val socket = socketRef.get()
        if (socket == null) {
          logger.error("Protocol violation: received a peer input shutdown before the connection was ready, id: $connectionId")
        }
        else {
          try {
            // Half-closes toward the destination application. The socket is fully closed only if
            // its input side is already shut, so whichever of the two peer shutdowns arrives
            // second does the close.
            socket.shutdownOutput()
            if (socket.isInputShutdown) {
              if (logger.isDebugEnabled) logger.debug("Got clientSocketInputShutdown. isInputShutdown is true. Closing socket of <$portNumber>, id: $connectionId")
              socket.close()
            }
          }
          catch (t: Throwable) {
            logger.warn("clientSocketInputShutdown: Failed to shutdownOutput of <$portNumber>, id: $connectionId", t)
          }
        }
      },
      onPeerOutputShutdown = {
        if (logger.isDebugEnabled) logger.debug("Got clientSocketOutputShutdown. Make socket.shutdownInput() of <$portNumber>, id: $connectionId")

        val socket = socketRef.get()
        if (socket == null) {
          logger.error("Protocol violation: received a peer output shutdown before the connection was ready, id: $connectionId")
        }
        else {
          try {
            // After shutdownInput(), getInputStream().read(...) returns -1 (EOF).
            socket.shutdownInput()

            // Close the socket once both directions are shut down.
            if (socket.isOutputShutdown) {
              if (logger.isDebugEnabled) logger.debug("Got clientSocketOutputShutdown. isOutputShutdown is true. Closing socket of <$portNumber>, id: $connectionId")
              socket.close()
            }
          }
          catch (t: Throwable) {
            logger.warn("clientSocketOutputShutdown: Failed to shutdownInput of <$portNumber>, id: $connectionId", t)
          }
        }
      },
      onClosed = {
        if (logger.isDebugEnabled) logger.debug("Port Forwarding. The listening side closed the connection. id: $connectionId")

        connectionLifetimeDef.terminate()
      },
    ))

    if (!registered) {
      if (logger.isDebugEnabled) logger.debug("Skipping already known connection. id: $connectionId")
      // The unused nested lifetime is ended so it does not stay attached to the parent.
      connectionLifetimeDef.terminate()
      return
    }

    // A connection whose client port is the local port of one of our own destination sockets has
    // come back into this wrapper's listener. Serving it would dial portNumber once more and keep
    // opening sockets, so it is refused.
    if (clientInitiatedPortNumber in ownDestinationPorts) {
      logger.warn("Port forwarding for <$portNumber> connected back to its own listener; refusing connection id: $connectionId. Serving it would open one more socket into that listener and never settle.")
      // Both directions are reported shut so the listening side treats the connection as finished
      // without ever seeing ready.
      channel.fireDestinationInputShutdown(connectionId)
      channel.fireDestinationOutputShutdown(connectionId)
      connectionLifetimeDef.terminate()
      return
    }

    thread(isDaemon = true, name = "Port forwarding: Connection: $portNumber, id: $connectionId") {
      logger.info("Port Forwarding. New connection from client started. id: $connectionId")

      val newSocket = try {
        // Blocks this thread until connected. On failure, both shutdowns are fired and socketRef
        // stays null.
        Socket(InetAddress.getLoopbackAddress(), portNumber)
      } catch (e: IOException) {
        logger.warn("No application listening on <$portNumber>. Failed to connect, id: $connectionId", e)
        channel.fireDestinationInputShutdown(connectionId)
        channel.fireDestinationOutputShutdown(connectionId)
        return@thread
      }
      // Set before fireReady below, so handlers reacting to readiness find the socket.
      socketRef.set(newSocket)

      val ownDestinationPort = newSocket.localPort
      // Added only after connecting, and removed again when the connection lifetime ends.
      ownDestinationPorts.add(ownDestinationPort)
      // Runs the close when the connection lifetime ends. Closing also releases a read blocked in
      // the loop below, which then exits through the SocketException branch.
      connectionLifetime.onTerminationOrNowSafe {
        if (logger.isDebugEnabled) logger.debug("Port Forwarding. Lifetime of connection is terminating. id: $connectionId")
        ownDestinationPorts.remove(ownDestinationPort)
        try {
          if (!newSocket.isClosed) {
            newSocket.close()
          }
        }
        catch (t: Throwable) {
          logger.warn("Failed to close destination socket of <$portNumber>, id: $connectionId", t)
        }
      }

      if (logger.isDebugEnabled) logger.debug("Client socket connection to port <$portNumber> created, id: $connectionId")


      // Optional read timeout from the registry
      val connectionTimeout = Registry.intValue("codeWithMe.portForwarding.clientConnectionTimeout", 0)
      if (connectionTimeout > 0) {
        newSocket.soTimeout = connectionTimeout
      }
      // else client will wait indefinitely until connection is interrupted

      if (logger.isDebugEnabled) logger.debug("Setting connection ready: $clientInitiatedPortNumber -> $portNumber, id: $connectionId")

      // From here the listener may send traffic and shutdowns, which the handlers apply to
      // newSocket.
      channel.fireReady(connectionId)

      // A 4 MiB buffer reused for every read, so each chunk is copied to an array of exactly rv
      // bytes before it is sent.
      val buffer = ByteArray(4194304)

      // Numbers the chunks of this connection from 0 and travels with each one.
      var counter = 0
      // Checked only between reads; a blocked read ends when the socket is closed or times out.
      while (connectionLifetime.isAlive) {
        try {
          if (logger.isTraceEnabled) logger.trace("Going to read from socket, id: $connectionId")

          val rv = newSocket.inputStream.read(buffer)
          when (rv) {
            -1 -> {
              if (logger.isDebugEnabled) logger.debug("Read -1 bytes -> EOF, id: $connectionId")
              break
            }
            // With a non-empty buffer, InputStream.read returns at least one byte or -1, so zero
            // is treated as a reason to stop.
            0 -> {
              logger.error("unexpected zero-length buffer read. Veeeery straaange..., id: $connectionId")
              break
            }
            else -> {
              sentBytesCounter.add(rv.toLong())
              if (logger.isTraceEnabled) logger.trace("sending buffer $counter to model. size: $rv, id: $connectionId")
              channel.sendTrafficToListener(connectionId, counter, buffer.take(rv).toByteArray())

              counter++
            }
          }
        }
        catch (e: SocketTimeoutException) {
          if (logger.isDebugEnabled) logger.debug("Closing socket after ${newSocket.soTimeout} milliseconds with no data to read, id: $connectionId")

          break
        }
        catch (e: SocketException) {
          logger.warn("SocketException for connection \"${e::class.java}: ${e.message ?: "(no message)"}\", id: $connectionId")

          break
        }
        catch (e: IOException) {
          logger.warn("IOException for connection, id: $connectionId", e)

          break
        }
        catch (t: Throwable) {
          logger.warn("Exception for connection, id: $connectionId", t)

          break
        }
      }

      // Tell the listening side that both directions of the destination socket are shut down.
      if (logger.isDebugEnabled) logger.debug("Firing hostSocketInputShutdown, hostSocketOutputShutdown, id: $connectionId. isAlive: ${connectionLifetime.isAlive}")
      // Sent however the loop ended; the connection lifetime itself ends later through onClosed or
      // the parent lifetime.
      channel.fireDestinationInputShutdown(connectionId)
      channel.fireDestinationOutputShutdown(connectionId)
    }
  }

  companion object {
    /**
     * Shared by all wrappers and all connection threads.
     */
    private val logger = thisLogger()
  }
}
