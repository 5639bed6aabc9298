/*
 * Opens a local listening socket for one forwarded port and bridges each accepted client
 * connection to the RD side through the port channel. start() binds the socket, ties its closing
 * to the lifetime and then starts a daemon accept loop. The accept loop hands each client socket
 * to monitorOneConnection. That method gives the connection a nested lifetime, registers its
 * handlers and announces it as opened. The reading thread for a connection starts only when the
 * channel reports it ready. Until then the connection id stays in pendingOpenedConnections, which
 * is replayed whenever a destination attaches.
 */
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.jetbrains.codeWithMe.model.PortStrategy
import com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdPortStateFailed
import com.jetbrains.codeWithMe.model.RdPortStateListening
import com.jetbrains.codeWithMe.model.RdPortStateNotInitialized
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.readable
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toSocketAddress
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import io.opentelemetry.api.metrics.LongCounter
import io.opentelemetry.api.metrics.Meter
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

/**
 * Listens on a local server socket for the forwarded port described by [descriptor]
 * and routes each accepted connection through [channel].
 *
 * @see PortForwardingConnectionRouter
 */
class ServerSocketWrapper(private val lifetime: Lifetime,
                                   val descriptor: RdForwardedPortDescriptor,
                                   private val stateSink: (RdPortState) -> Unit,
                                   private val channel: PortForwardingConnectionRouter.PortChannel,
                                   uniqueId: String) {
  /**
   * Uses the first seven characters of uniqueId, or the whole id if it is shorter, to give this
   * instance its own pair of telemetry counter names.
   */
  private val name = uniqueId.take(7)

  private val meter: Meter = TelemetryManager.getMeter(RDCT)
  /**
   * sentBytes counts bytes read from the client socket and pushed to the channel; receivedBytes
   * counts bytes from the channel written to the client socket.
   */
  private val sentBytesCounter = meter.counterBuilder("rdct.ServerSocketWrapper.sentBytes.$name").setUnit("bytes").build();
  private val receivedBytesCounter = meter.counterBuilder("rdct.ServerSocketWrapper.receivedBytes.$name").setUnit("bytes").build();

  companion object {
    private val logger = Logger.getInstance(ServerSocketWrapper::class.java)
  }

  /**
   * Volatile because setState writes it on the thread calling start(), while the accept and
   * connection threads read it for log text.
   */
  @Volatile
  var currentState: RdPortState = RdPortStateNotInitialized()
    private set

  // Buffers RD connections opened before the destination peer attached the reader for a route so they can be re-announced to it.
  private val pendingOpenedConnections = ConcurrentHashMap<String, Int>()

  /**
   * Replays fireOpened for every connection that is registered but has not yet seen onReady. A
   * destination that attaches late therefore still learns about them. Entries leave the map on
   * onReady or when the connection lifetime ends.
   */
  init {
    channel.setDestinationAttachedHandler {
      pendingOpenedConnections.forEach { (connectionId, clientPort) ->
        logger.debug { "Destination attached; re-announcing connection, id: $connectionId" }
        channel.fireOpened(connectionId, clientPort)
      }
    }
  }

  /**
   * Both timeouts are read from the Registry on every access, so a change applies to the next
   * socket or connection. A value of 0 leaves the corresponding timeout unset.
   */
  private val acceptTimeout: Int
    get() = Registry.intValue("codeWithMe.portForwarding.socketAcceptTimeout", 1000)
  private val clientConnectionTimeout: Int
    get() = Registry.intValue("codeWithMe.portForwarding.clientConnectionTimeout", 0)

  /**
   * If binding fails, createListeningSocket records a Failed state and the IOException propagates
   * to the caller. If the lifetime is already terminated, onTerminationOrNowSafe closes the socket
   * at once, and the early return keeps the accept thread from starting on a closed socket.
   */
  fun start() {
    val socket = createListeningSocket()
    lifetime.onTerminationOrNowSafe {
      if (logger.isDebugEnabled) logger.debug("Server Socket. Lifetime is terminated. Try to close server socket")
      try {
        if (!socket.isClosed) {
          socket.close()
        }
      }
      catch (e: Throwable) {
        logger.warn(e)
      }
    }
    if (lifetime.isNotAlive) return

    val trafficThread = createListeningThread(socket)
    logger.info("Started port forwarding session: ${currentState.readable()} -> ${descriptor.portNumber}")
    trafficThread.start()
  }

  /**
   * The field is updated before the sink is called, so anything reading currentState from inside
   * the sink sees the new state.
   */
  private fun setState(state: RdPortState) {
    currentState = state
    stateSink(state)
  }

  private fun createListeningSocket(): ServerSocket {
    val strategy = descriptor.portStrategy
    // With no desired address, the socket listens on loopback at the descriptor's port number.
    val desiredAddress = descriptor.desiredSocketAddress ?: RdSocketAddress("127.0.0.1", descriptor.portNumber)
    val socket = ServerSocket()
    // reuseAddress is set before bind, because the option has no defined effect once the socket is
    // bound.
    socket.reuseAddress = true
    // With a positive timeout, accept() throws SocketTimeoutException every acceptTimeout ms, 1000
    // by default. The accept loop swallows it and rechecks the lifetime.
    if (acceptTimeout > 0) {
      socket.soTimeout = acceptTimeout
    }
    try {
      socket.bind(desiredAddress.toSocketAddress(), /* backlogSize = */ 1000)
      setState(RdPortStateListening(desiredAddress))
    }
    catch (e: IOException) {
      when (strategy) {
        PortStrategy.REASSIGN_WHEN_BUSY -> {
          try {
            val address = desiredAddress.toSocketAddress().address
            socket.bind(InetSocketAddress(address, /* port = */ 0), 1000)
            setState(RdPortStateListening(RdSocketAddress(address.hostAddress, (socket.localSocketAddress as InetSocketAddress).port)))
          }
          catch (retryException: IOException) {
            setState(RdPortStateFailed(retryException.message))
            throw retryException
          }
        }
        PortStrategy.ERROR_WHEN_BUSY -> {
          setState(RdPortStateFailed(e.message))
          throw e
        }
      }
    }

    return socket
  }

  /**
   * Each accepted socket gets a random UUID as its connection id and a lifetime nested in the
   * wrapper's lifetime. Terminating the wrapper therefore also tears down every connection: its
   * pending entry is dropped, the socket is closed and fireClosed is sent.
   */
  private fun monitorOneConnection(clientSocket: Socket) {
    val routePort = descriptor.portNumber
    val connectionId = UUID.randomUUID().toString()
    if (logger.isDebugEnabled) {
      logger.debug("Creating connection: ${clientSocket.port} -> ${currentState.readable()} -> $routePort, id: $connectionId")
    }

    // When the client read timeout expires, the reading thread's read throws
    // SocketTimeoutException, and the thread ends by reporting input shutdown.
    if (clientConnectionTimeout > 0) {
      clientSocket.soTimeout = clientConnectionTimeout
    }

    val rdConnectionLifetimeDef = lifetime.createNested()
    val rdConnectionLifetime = rdConnectionLifetimeDef.lifetime
    rdConnectionLifetime.onTerminationOrNowSafe {
      pendingOpenedConnections.remove(connectionId)
      if (logger.isDebugEnabled) {
        logger.debug("Removing connection: ${clientSocket.port} -> ${currentState.readable()} -> $routePort, id: $connectionId")
      }
      try {
        if (logger.isDebugEnabled) {
          logger.debug("Going to close socket, id: $connectionId")
        }

        if (!clientSocket.isClosed) {
          if (logger.isTraceEnabled) {
            logger.trace("Closing socket, id: $connectionId")
          }
          clientSocket.close()
        }
      }
      catch (e: Throwable) {
        logger.error(e)
      }

      channel.fireClosed(connectionId)
    }

    // If the outer lifetime had already ended, the cleanup above has just run synchronously, so
    // nothing is registered or started.
    if (rdConnectionLifetime.isNotAlive) return

    // The thread is only created here; onReady starts it, so no client bytes are read before the
    // peer is ready.
    val myThread = createWritingThread(rdConnectionLifetime, connectionId, clientSocket)

    // A failed write to the client terminates the connection lifetime. That closes the socket, and
    // the blocked read in the reading thread then fails and ends the pump.
    val handlers = PortForwardingConnectionRouter.ConnectionHandlers(
      onTraffic = {
        if (logger.isTraceEnabled) {
          logger.trace("received buffer ${it.counter} from model. size: ${it.bytes.size}, id: $connectionId")
        }
        try {
          receivedBytesCounter.add(it.bytes.size.toLong())
          clientSocket.getOutputStream().write(it.bytes)
        }
        catch (e: IOException) {
          // stop writing and read thread
          logger.warn("Failed to write to client socket. exiting connection, id: $connectionId")
          rdConnectionLifetimeDef.terminate()
        }
      },
      onPeerInputShutdown = {
        if (logger.isDebugEnabled) {
          logger.debug("hostSocketInputShutdown of $routePort, id: $connectionId")
        }
        try {
          // The peer will send no more data, so the client's output side is shut. Once the client
          // input is also shut, or the socket is closed, both directions are done and the
          // connection lifetime is terminated.
          clientSocket.shutdownOutput()
          if (clientSocket.isInputShutdown || clientSocket.isClosed) {
            if (logger.isDebugEnabled) {
              logger.debug("hostSocketInputShutdown and isInputShutdown=true. Terminating lifetime of $routePort, id: $connectionId")
            }
            rdConnectionLifetimeDef.terminate()
          }
        }
        catch (e: Throwable) {
          logger.warn("hostSocketInputShutdown: Failed to shutdownOutput of $routePort, id: $connectionId", e)
        }
      },
      onPeerOutputShutdown = {
        if (logger.isDebugEnabled) {
          logger.debug("hostSocketOutputShutdown of $routePort, id: $connectionId")
        }
        try {
          // Mirrors onPeerInputShutdown: the client's input side is shut, and the lifetime ends
          // only if output is already shut or the socket is closed.
          clientSocket.shutdownInput()
          if (clientSocket.isOutputShutdown || clientSocket.isClosed) {
            if (logger.isDebugEnabled) {
              logger.debug("hostSocketOutputShutdown and isOutputShutdown=true. Terminating lifetime of $routePort, id: $connectionId")
            }
            rdConnectionLifetimeDef.terminate()
          }
        }
        catch (e: Throwable) {
          logger.warn("hostSocketOutputShutdown: Failed to shutdownInput of $routePort, id: $connectionId", e)
        }
      },
      onReady = {
        pendingOpenedConnections.remove(connectionId)
        if (logger.isDebugEnabled) {
          // Removing the id first means a later destination attach no longer re-announces a
          // connection that is already running.
          logger.debug("Got connection ready -> starting the pump, id: $connectionId")
        }
        myThread.start()
      }
    )

    // On a failed registration, terminating the nested lifetime runs the cleanup, which closes the
    // client socket and fires closed for the id.
    if (!channel.registerConnection(rdConnectionLifetime, connectionId, handlers)) {
      logger.error("Can't register new connection. id: $connectionId")
      rdConnectionLifetimeDef.terminate()

      return
    }

    if (logger.isDebugEnabled) {
      logger.debug("Adding connection: ${clientSocket.port} -> ${currentState.readable()} -> $routePort, id: $connectionId")
    }
    // The writing thread is started only once the connection is reported as connected, but the connection is registered now.
    pendingOpenedConnections[connectionId] = clientSocket.port
    // The pending entry is written before fireOpened, so an attach racing with this call still
    // re-announces the connection. As a result, fireOpened can reach the channel more than once
    // for the same id.
    channel.fireOpened(connectionId, clientSocket.port)
  }

  /**
   * Pumps client bytes to the channel in chunks of at most 4096 bytes, numbered from 0. For
   * example, a 1500-byte read is sent as a 1500-byte array with the current counter, and the
   * counter then advances by one. Only a positive read continues the loop; end of stream, a zero
   * read or any exception breaks out.
   */
  private fun createWritingThread(rdConnectionLifetime: Lifetime,
                                  connectionId: String,
                                  clientSocket: Socket): Thread {
    val threadName = "Port Forwarding connection thread, id: $connectionId"
    return thread(start = false, isDaemon = true, name = threadName) {
      var counter = 0

      if (logger.isDebugEnabled) {
        logger.debug("Thread '$threadName' started")
      }

      // The buffer is reused for every read, so each send gets a copy trimmed to bytesRead that
      // the next read cannot overwrite.
      val bytes = ByteArray(4 * 1024)
      while (rdConnectionLifetime.isAlive) {
        try {
          if (logger.isTraceEnabled) {
            logger.trace("Going to read from socket, id: $connectionId")
          }
          // The read blocks until data arrives, the stream ends, the client timeout expires or the
          // socket is closed by the connection lifetime.
          val bytesRead = clientSocket.getInputStream().read(bytes)
          when (bytesRead) {
            -1 -> {
              if (logger.isDebugEnabled) {
                logger.debug("Read -1 bytes, id: $connectionId")
              }
            }
            0 -> {
              logger.error("unexpected zero-length buffer read. Veeeery straaange..., id: $connectionId")
            }
            else -> {
              sentBytesCounter.add(bytesRead.toLong())
              if (logger.isTraceEnabled) {
                logger.trace("sending buffer $counter to model. size: $bytesRead, id: $connectionId")
              }
              channel . sendTrafficToDestination (connectionId, counter, bytes.take(bytesRead).toByteArray())
              counter++
              continue
            }
          }
        }
        catch (e: SocketTimeoutException) {
          if (logger.isDebugEnabled) {
            logger.debug("Closing socket after ${clientSocket.soTimeout} milliseconds with no data to read, id: $connectionId")
          }
        }
        catch (e: IOException) {
          logger.warn("Closing socket after got io exception \"${e.javaClass}: ${e.message ?: "(no message)"}\" -> closing, id: $connectionId")
        }
        catch (e: Throwable) {
          logger.error("Exception for connection, id: $connectionId", e)
        }
        // stop reading on end of stream, an empty read or errors
        break
      }
      if (logger.isDebugEnabled) {
        logger.debug("Firing clientSocketInputShutdown, id: $connectionId")
      }

      // Whenever the thread exits, RD connection becomes half-closed: no more data is coming from the client socket.
      channel . fireAcceptedSocketInputShutdown (connectionId)
      if (clientSocket.isClosed) {
        if (logger.isDebugEnabled) {
          logger.debug("Firing clientSocketInputShutdown, socket.isClosed=true, firing clientSocketOutputShutdown , id: $connectionId")
        }
        // If the client socket has been closed, we have to report the RD connection as fully closed.
        channel . fireAcceptedSocketOutputShutdown (connectionId)
      }
      logger.debug("thread '$threadName' ended")
    }
  }

  /**
   * Runs the accept loop until the lifetime ends or accept fails with a non-timeout error. When
   * the lifetime handler in start() closes the socket, a blocked accept ends with SocketException,
   * which stops the loop.
   */
  private fun createListeningThread(socket: ServerSocket): Thread {
    val hostPortNumber = descriptor.portNumber
    return thread(start = false, isDaemon = true, name = "PortForwarder: ${currentState.readable()} -> $hostPortNumber") {
      logger.info("Starting port forwarding: ${currentState.readable()} -> $hostPortNumber")
      while (lifetime.isAlive) {
        try {
          val clientSocket = socket.accept()
          // The lifetime is checked again because it may have ended while accept() was blocked.
          if (lifetime.isAlive) {
            if (logger.isTraceEnabled) {
              logger.trace("Accepted connection: ${clientSocket.port} -> ${currentState.readable()} -> $hostPortNumber")
            }
            monitorOneConnection(clientSocket)
          }
          else {
            if (logger.isTraceEnabled) {
              logger.trace("Accepted connection but dropped it. Lifetime is terminated")
            }
            clientSocket.close() // note that this just rejects a socket that is already connected
          }
        }
        catch (e: SocketTimeoutException) {
          // it's ok, caused by Registry property
        }
        catch (e: SocketException) {
          logger.warn("Socket exception", e)
          break
        }
        catch (e: Throwable) {
          logger.error(e)
          break
        }
      }
      // The socket is also closed here when the loop exits on an error while the lifetime is still
      // alive, so the port is released in that case too.
      try {
        if (!socket.isClosed) {
          socket.close()
        }
      }
      catch (e: Throwable) {
        logger.warn(e)
      }

      logger.info("Ended port forwarding: ${currentState.readable()} -> $hostPortNumber")
    }
  }
}
