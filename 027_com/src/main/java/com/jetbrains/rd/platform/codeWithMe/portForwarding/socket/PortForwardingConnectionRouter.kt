package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.codeWithMe.model.RdConnectionAcceptedSocketInputShutdown
import com.jetbrains.codeWithMe.model.RdConnectionAcceptedSocketOutputShutdown
import com.jetbrains.codeWithMe.model.RdConnectionClosed
import com.jetbrains.codeWithMe.model.RdConnectionDestinationInputShutdown
import com.jetbrains.codeWithMe.model.RdConnectionDestinationOutputShutdown
import com.jetbrains.codeWithMe.model.RdConnectionEvent
import com.jetbrains.codeWithMe.model.RdConnectionKey
import com.jetbrains.codeWithMe.model.RdConnectionOpened
import com.jetbrains.codeWithMe.model.RdConnectionReady
import com.jetbrains.codeWithMe.model.RdConnectionTraffic
import com.jetbrains.codeWithMe.model.RdDestinationConnectionEvent
import com.jetbrains.codeWithMe.model.RdListenerConnectionEvent
import com.jetbrains.codeWithMe.model.RdPortDestinationAttached
import com.jetbrains.codeWithMe.model.RdPortId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rd.util.threading.SynchronousScheduler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.RejectedExecutionException

/**
 * Routes port-forwarding RD messages to the port wrappers registered on this side.
 *
 * A port is identified by its [RdPortId]; a connection on a port by `(portId, connectionId)`.
 * Read [dispatchEvent] for the role rules.
 */
class PortForwardingConnectionRouter(lifetime: Lifetime, private val model: PortForwardingModel) {
  /** The inbound role a port has been registered with. */
  enum class PortRole {
    /** The port receives listener role events and traffic. */
    LISTENER,

    /** The port receives destination role events and traffic. */
    DESTINATION
  }

  /**
   * Callbacks wired into one wrapper's connection state.
   *
   * All callbacks run on the port's scheduler.
   */
  class ConnectionHandlers(val onTraffic: (RdConnectionTraffic) -> Unit,
                           val onPeerInputShutdown: () -> Unit,
                           val onPeerOutputShutdown: () -> Unit,
                           val onReady: () -> Unit = {},
                           val onClosed: () -> Unit = {})

  /**
   * The connection routing of one registered port.
   *
   * Events for a port are routed on a dedicated single-threaded scheduler owned by this channel.
   */
  inner class PortChannel(val portId: RdPortId,
                          val role: PortRole,
                          internal val scheduler: SingleThreadScheduler) {
    // Read on the port's scheduler thread. It is written by registerConnection and by lifetime
    // termination, which need not run on that thread.
    private val connections = ConcurrentHashMap<String, ConnectionHandlers>()

    // Setters may run on any thread, while the handler is read on the scheduler thread.
    @Volatile
    private var connectionOpenedHandler: ((RdConnectionKey, Int) -> Unit)? = null

    @Volatile
    private var destinationAttachedHandler: (() -> Unit)? = null

    // Shrinks as connection lifetimes end, so it counts live registrations only.
    internal val connectionCount: Int get() = connections.size

    /** Sets the handler for inbound `ConnectionOpened` events of this port. */
    fun setConnectionOpenedHandler(handler: (RdConnectionKey, Int) -> Unit) {
      connectionOpenedHandler = handler
    }

    /** Sets the handler for inbound destination-attached events of this port. */
    fun setDestinationAttachedHandler(handler: () -> Unit) {
      destinationAttachedHandler = handler
    }

    /** Registers the per connection wiring. Returns `false` if this connection id was already registered. */
    fun registerConnection(connectionLifetime: Lifetime, connectionId: String, handlers: ConnectionHandlers): Boolean {
      val previous = connections.putIfAbsent(connectionId, handlers)
      // On a duplicate id the first handlers stay in place, and the new lifetime gets no cleanup
      // hook.
      if (previous != null) return false
      // Removes only if the entry still holds these handlers, so a connection later re-registered
      // under the same id is not removed when this lifetime ends.
      connectionLifetime.onTermination { connections.remove(connectionId, handlers) }
      return true
    }

    /**
     * Queues an action on this port's scheduler, dropping it if the channel is already torn down.
     *
     * Events and traffic arriving after teardown are dropped and are not an error.
     */
    fun enqueue(action: () -> Unit) {
      try {
        scheduler.queue(action)
      }
      catch (e: RejectedExecutionException) {
        // The scheduler is bound to the port lifetime. Once that lifetime ends, queueing is
        // rejected and the action is dropped.
        if (logger.isTraceEnabled) {
          logger.trace("Dropping action for torn-down port: $portId")
        }
      }
    }

    fun key(connectionId: String): RdConnectionKey = RdConnectionKey(portId, connectionId)

    // ---- Event fires of the channel's port. --- //

    /** Announces a newly opened connection of this port to the peer. */
    fun fireOpened(connectionId: String, clientInitiatedPortNumber: Int) {
      model.connectionEvents.fire(
        RdConnectionOpened(clientInitiatedPortNumber = clientInitiatedPortNumber, key = key(connectionId)))
    }

    /** Tells the peer that a destination attached to this port; the key has an empty connection id. */
    fun fireDestinationAttached() = model.connectionEvents.fire(
      RdPortDestinationAttached(key(connectionId = "")))

    /** Tells the peer that this side's connection is ready. */
    fun fireReady(connectionId: String) = model.connectionEvents.fire(
      RdConnectionReady(key(connectionId)))

    /** Tells the peer that this side tore down the connection. */
    fun fireClosed(connectionId: String) = model.connectionEvents.fire(
      RdConnectionClosed(key(connectionId)))

    /** Tells the peer that this side's accepted socket shut down its input. */
    fun fireAcceptedSocketInputShutdown(connectionId: String) = model.connectionEvents.fire(
      RdConnectionAcceptedSocketInputShutdown(key(connectionId)))

    /** Tells the peer that this side's accepted socket shut down its output. */
    fun fireAcceptedSocketOutputShutdown(connectionId: String) = model.connectionEvents.fire(
      RdConnectionAcceptedSocketOutputShutdown(key(connectionId)))

    /** Tells the peer that this side's destination socket shut down its input. */
    fun fireDestinationInputShutdown(connectionId: String) = model.connectionEvents.fire(
      RdConnectionDestinationInputShutdown(key(connectionId)))

    /** Tells the peer that this side's destination socket shut down its output. */
    fun fireDestinationOutputShutdown(connectionId: String) = model.connectionEvents.fire(
      RdConnectionDestinationOutputShutdown(key(connectionId)))

    // ---- Traffic of the channel's port. --- //

    /** Sends bytes of a connection to the listener side. */
    fun sendTrafficToListener(connectionId: String, counter: Int, bytes: ByteArray) = model.trafficToListener.fire(
      RdConnectionTraffic(key(connectionId), counter, bytes))

    /** Sends bytes of a connection to the destination side. */
    fun sendTrafficToDestination(connectionId: String, counter: Int, bytes: ByteArray) = model.trafficToDestination.fire(
      RdConnectionTraffic(key(connectionId), counter, bytes))

    /**
     * Handles an inbound event on this port's scheduler.
     *
     * Destination-attached and `ConnectionOpened` events go to the port-level handlers, all other
     * events to the handlers of their connection.
     */
    internal fun handleEvent(event: RdConnectionEvent) {
      val connectionId = event.key.connectionId
      // Handled before the connection lookup because these events carry an empty connection id and
      // belong to no registered connection.
      if (event is RdPortDestinationAttached) {
        // Reads the volatile field once, so the null check and the call see the same handler.
        val handler = destinationAttachedHandler
        if (handler == null) {
          if (logger.isTraceEnabled) {
            logger.trace("Dropping destination attach of a port with no listening wrapper, port $portId")
          }
        }
        else {
          handler()
        }
        return
      }
      if (event is RdConnectionOpened) {
        val handler = connectionOpenedHandler
        // Without a handler the open event is dropped, not buffered.
        if (handler == null) {
          if (logger.isTraceEnabled) {
            logger.trace("Dropping open event to be re-announced on attach, port $portId: $event")
          }
        }
        else {
          handler(event.key, event.clientInitiatedPortNumber)
        }
        return
      }
      val handlers = connections[connectionId]
      // Covers events that arrive before registerConnection or after the connection's lifetime
      // ended.
      if (handlers == null) {
        if (logger.isTraceEnabled) {
          logger.trace("Dropping event for unknown connection: $event")
        }
        return
      }
      when (event) {
        is RdConnectionReady -> handlers.onReady()
        is RdConnectionClosed -> handlers.onClosed()
        is RdConnectionAcceptedSocketInputShutdown, is RdConnectionDestinationInputShutdown -> handlers.onPeerInputShutdown()
        is RdConnectionAcceptedSocketOutputShutdown, is RdConnectionDestinationOutputShutdown -> handlers.onPeerOutputShutdown()
        else -> if (logger.isTraceEnabled) {
          logger.trace("Dropping connection event of unknown type: $event")
        }
      }
    }

    /** Handles inbound traffic on this port's scheduler. */
    internal fun handleTraffic(traffic: RdConnectionTraffic) {
      // Traffic for a connection that is not, or no longer, registered is dropped. Its counter is
      // never seen by the wrapper.
      val handlers = connections[traffic.key.connectionId]
      if (handlers == null) {
        if (logger.isTraceEnabled) {
          logger.trace("Dropping traffic for unknown connection: ${traffic.key}")
        }
        return
      }
      handlers.onTraffic(traffic)
    }
  }

  private val channels = ConcurrentHashMap<RdPortId, PortChannel>()

  init {
    // Dispatching runs synchronously on the delivering thread; keep it to lookups and scheduler handoffs.
    model.connectionEvents.setScheduler(SynchronousScheduler)
    model.connectionEvents.advise(lifetime) { event -> dispatchEvent(event) }
    model.trafficToListener.setScheduler(SynchronousScheduler)
    model.trafficToListener.advise(lifetime) { traffic -> dispatchTraffic(traffic, PortRole.LISTENER) }
    model.trafficToDestination.setScheduler(SynchronousScheduler)
    model.trafficToDestination.advise(lifetime) { traffic -> dispatchTraffic(traffic, PortRole.DESTINATION) }
  }
  /**
   * Number of connections of [portId] that are currently registered, or 0 for an unknown port.
   */
  fun getConnectionCount(portId: RdPortId): Int = channels[portId]?.connectionCount ?: 0

  /**
   * Registers [portId] in [role] and returns its channel.
   *
   * The channel's scheduler is bound to [portLifetime].
   */
  fun registerPort(portLifetime: Lifetime, portId: RdPortId, role: PortRole): PortChannel {
    // The thread name uses the host port number, for example "Scheduler for port forwarding 8080".
    val channel = PortChannel(portId, role, SingleThreadScheduler(portLifetime, "Scheduler for port forwarding ${portId.hostPortNumber}"))
    val previous = channels.putIfAbsent(portId, channel)
    // Returning the existing channel instead would let two wrappers share one scheduler and one
    // connection table.
    check(previous == null) { "Port $portId is already registered" }
    // Removes by value, so a channel registered for the same port after this lifetime ends is not
    // removed by this older termination.
    portLifetime.onTermination { channels.remove(portId, channel) }
    return channel
  }

  private fun dispatchEvent(event: RdConnectionEvent) {
    val channel = channels[event.key.portId]
    if (channel == null) {
      if (logger.isTraceEnabled) {
        logger.trace("Dropping connection event for unknown port: $event")
      }
      return
    }
    // An event that is neither listener nor destination role cannot be routed to a side and is
    // dropped.
    val eventRole = when (event) {
      is RdListenerConnectionEvent -> PortRole.LISTENER
      is RdDestinationConnectionEvent -> PortRole.DESTINATION
      else -> {
        if (logger.isTraceEnabled) {
          logger.trace("Dropping connection event of unknown type: $event")
        }
        return
      }
    }
    // Events sent by the port's own role are not delivered back to it.
    if (eventRole == channel.role) return
    // Handing off here makes all events and traffic of one port run one at a time on that port's
    // single thread, never on the delivering thread.
    channel.enqueue { channel.handleEvent(event) }
  }

  private fun dispatchTraffic(traffic: RdConnectionTraffic, receiverRole: PortRole) {
    val channel = channels[traffic.key.portId]
    if (channel == null) {
      if (logger.isTraceEnabled) {
        logger.trace("Dropping traffic for unknown port: ${traffic.key}")
      }
      return
    }
    // Only a port registered in the receiving role handles this traffic.
    if (channel.role != receiverRole) return
    channel.enqueue { channel.handleTraffic(traffic) }
  }

  companion object {
    private val logger = Logger.getInstance(Companion::class.java)
  }
}
