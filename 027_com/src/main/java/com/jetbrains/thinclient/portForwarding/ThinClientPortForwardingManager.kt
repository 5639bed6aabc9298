package com.jetbrains.thinclient.portForwarding

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.rd.util.setSuspend
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.platform.frontend.split.connection.ConnectionInfoProvider
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.codeWithMe.model.RdExposedPortInfo
import com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor
import com.jetbrains.codeWithMe.model.RdPortDirectionType
import com.jetbrains.codeWithMe.model.RdPortId
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdPortStateListening
import com.jetbrains.codeWithMe.model.RdPortStateNotInitialized
import com.jetbrains.codeWithMe.model.RdPortStateFailed
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.rd.framework.protocolOrThrow
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.PortForwardingConnectionRouter
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.SocketWrapperForPort
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

/**
 * Mirrors the ports forwarded by the backend and serves them on the frontend.
 *
 * The backend reports a state for each forwarded port; together with the port descriptors
 * these states are published as [MirrorPort]s.
 */
class ThinClientPortForwardingManager(
  private val session: ClientAppSession,
  private val coroutineScope: CoroutineScope
) {
  /** The port forwarding requests received from the backend, keyed by id. */
  @Volatile
  private var descriptors: Map<RdPortId, RdForwardedPortDescriptor> = emptyMap()

  /** The latest reported state of each port, keyed by id. */
  @Volatile
  private var states: Map<RdPortId, RdPortState> = emptyMap()

  private val _ports = MutableStateFlow<Map<RdPortId, MirrorPort>>(emptyMap())
  val ports: StateFlow<Map<RdPortId, MirrorPort>> = _ports.asStateFlow()

  /** Ports reported by the backend as exposed, keyed by id. */
  private val _exposedPorts = MutableStateFlow<Map<RdPortId, RdExposedPortInfo>>(emptyMap())

  /**
   * Map: backend port number to the frontend server socket wrapper serving it.
   */
  private val directPortsMap = ConcurrentHashMap<Int, ServerSocketWrapper>()

  /** The router routes socket connections between the local sockets and the RD channel. */
  @Volatile
  private var router: PortForwardingConnectionRouter? = null

  @ApiStatus.Internal
  val portForwardingEnabled = Property(false)

  companion object {
    private val logger = thisLogger()

    private const val PORT_FORWARDING_STORE_REVERSE_ENABLED_KEY = "rdct.portForwarding.store.reverse.enabled"

    fun getInstance(session: ClientAppSession): ThinClientPortForwardingManager {
      // Local sessions never have this service and throw as well.
      return session.takeUnless { session.isLocal }?.service<ThinClientPortForwardingManager>()
             ?: throw IllegalStateException("Unable to find a service instance from a session: ${session.name}")
    }
  }

  /**
   * Binds this manager to the backend's port forwarding model for the given [lifetime].
   *
   * Receiving data from the backend works even if the frontend socket forwarding is disabled.
   */
  fun bindModel(lifetime: Lifetime, model: PortForwardingModel) {
    val scheduler = model.protocolOrThrow.scheduler.asRdDispatcher.backgroundScheduler

    // Kept in a field so activeConnectionCount can reach it.
    val router = PortForwardingConnectionRouter(lifetime, model).also { this.router = it }

    // Whether the backend has port forwarding enabled.
    model.enabled.adviseOn(lifetime, scheduler) { value ->
      val enabled = value == true
      logger.info("Port forwarding received state: ${if (enabled) "enabled" else "disabled"}")
      // ModalityState.any() lets the property change on the EDT even while a modal dialog, such as
      // the reverse forwarding confirmation, is open.
      application.invokeLater({ portForwardingEnabled.set(enabled) }, ModalityState.any())
    }

    // The ports requested by the backend, both direct and reverse.
    val portLifetimes = HashMap<RdPortId, LifetimeDefinition>()

    // portLifetimes is a plain HashMap and is only touched from this handler.
    model.ports.adviseOn(lifetime, scheduler) { event ->
      handlePortsEvent(lifetime, model, router, scheduler, portLifetimes, event)
    }

    // The backend-side dispositions of ports it asked to be forwarded. Those become a part of published mirror ports.
    model.backendPortStates.adviseOn(lifetime, scheduler) { event ->
      when (event) {
        is IViewableMap.Event.Add -> updateState(event.key, event.newValue)
        is IViewableMap.Event.Update -> updateState(event.key, event.newValue)
        is IViewableMap.Event.Remove -> { } // The state is dropped together with its descriptor.
      }
    }

    // Ports reported by the backend as exposed.
    model.exposedPorts.adviseOn(lifetime, scheduler) { event ->
      _exposedPorts.value = when (event) {
        is IViewableMap.Event.Add -> _exposedPorts.value + (event.key to event.newValue)
        is IViewableMap.Event.Update -> _exposedPorts.value + (event.key to event.newValue)
        is IViewableMap.Event.Remove -> _exposedPorts.value - event.key
      }
    }

    //region Confirmation signal. The backend asks the user to allow reverse forwarding of a port.
    model.askReverseForwardingConfirmation.setSuspend(Dispatchers.EDT) { _, portNumber ->
      val backendName = runCatching { ConnectionInfoProvider.backendName }.getOrDefault("...")
      // The answer sent back to the backend is true only when the user chooses the allow button.
      MessageDialogBuilder.yesNo(
        title = PlatformFrontendSplitBundle.message("dialog.port.forwarding.reverse.forwarding.confirmation.title"),
        message = PlatformFrontendSplitBundle.message("dialog.port.forwarding.reverse.port.confirmation.text", backendName, portNumber),
      ).apply {
        yesText(PlatformFrontendSplitBundle.message("dialog.port.forwarding.reverse.forwarding.confirmation.allow.button.text"))
        noText(PlatformFrontendSplitBundle.message("dialog.port.forwarding.reverse.forwarding.confirmation.deny.button.text"))
      }.ask(null)
    }
    //endregion

    //region Support for the registry, which enables the persisted reverse forwarding port functionality.
    val storeReverseEnabledRegistry: RegistryValue =  Registry.get(PORT_FORWARDING_STORE_REVERSE_ENABLED_KEY)
    val listener = object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        logger.info("Port Forwarding registry value has been changed. Enabled: ${value.asBoolean()}")
        model.allowPersistReversePorts.fire(value.asBoolean())
      }
    }
    // The cast throws if the session is not Disposable; the listener is removed when the session
    // is disposed.
    storeReverseEnabledRegistry.addListener(listener, session as Disposable)

    // Initial state
    model.allowPersistReversePorts.fire(storeReverseEnabledRegistry.asBoolean())
    logger.debug { "Store reverse forwarded ports enabled: ${storeReverseEnabledRegistry.asBoolean()}" }
    //endregion
  }

  fun getRdPortWrapper(hostPort: Int): ServerSocketWrapper? {
    // Returns the wrapper in whatever state it is, or null if the port is not directly forwarded.
    return directPortsMap[hostPort]
  }

  fun getPortMapping(hostPort: Int): Int? {
    val frontendSocket = directPortsMap[hostPort] ?: run {
      logger.info("Unable to find frontend socket for backend port: <${hostPort}>")
      return null
    }

    logger.trace { "Found frontend socket for backend port: <${hostPort}>" }
    // Only a listening socket yields a mapping; for example backend port 8080 served locally on
    // 51234 returns 51234. Any other state returns null.
    return when (val current = frontendSocket.currentState) {
      is RdPortStateListening -> current.socketAddress.port
      else -> {
        logger.info("Frontend socket is found. Unexpected state. Expected <${RdPortStateListening::class.java.simpleName}>, but got: <$current>")
        null
      }
    }
  }

  /** The known backend ports with their latest states. */
  @TestOnly
  fun ports() = _ports.value.values.toList()

  /** The ports reported by the backend as exposed. */
  @TestOnly
  fun exposedPorts() = _exposedPorts.value.values.toList()

  /**
   * The number of connections routed for a given port.
   */
  @TestOnly
  fun activeConnectionCount(portId: RdPortId): Int = router?.getConnectionCount(portId) ?: 0

  private fun handlePortsEvent(
    bindLifetime: Lifetime,
    model: PortForwardingModel,
    router: PortForwardingConnectionRouter,
    scheduler: IScheduler,
    portLifetimes: HashMap<RdPortId, LifetimeDefinition>,
    event: IViewableMap.Event<RdPortId, RdForwardedPortDescriptor>
  ) {
    when (event) {
      is IViewableMap.Event.Add -> {
        // The descriptor is published before forwarding starts, so the port appears immediately,
        // with any state that arrived before it or as not initialized.
        descriptors = descriptors + (event.key to event.newValue)
        publishPorts()
        // Nested in the binding lifetime, so ending the binding also ends every port and its
        // socket.
        val portLifetime = bindLifetime.createNested().also { portLifetimes[event.key] = it }
        startForwarding(portLifetime, model, router, scheduler, event.newValue)
      }
      is IViewableMap.Event.Remove -> {
        // Terminating first runs the onTermination cleanup (socket map entry, frontend state)
        // before the descriptor and state are dropped and republished.
        portLifetimes.remove(event.key)?.terminate()
        descriptors = descriptors - event.key
        states = states - event.key
        publishPorts()
      }
      is IViewableMap.Event.Update -> {
        logger.warn("Unexpected in-place update of a forwarded port descriptor: ${event.key}")
        portLifetimes.remove(event.key)?.terminate()
        descriptors = (descriptors + (event.key to event.newValue))
        // The old state is dropped so the replacement descriptor is published as not initialized
        // until a new state arrives.
        states = states - (event.key)
        publishPorts()
        val portLifetime = bindLifetime.createNested().also { portLifetimes[event.key] = it }
        startForwarding(portLifetime, model, router, scheduler, event.newValue)
      }
    }
  }

  private fun startForwarding(
    portLifetime: Lifetime,
    model: PortForwardingModel,
    router: PortForwardingConnectionRouter,
    scheduler: IScheduler,
    descriptor: RdForwardedPortDescriptor
  ) {
    val portId = descriptor.portId
    val directionType = descriptor.directionType
    when (directionType) {
      RdPortDirectionType.DIRECT -> handleDirectForwarding(descriptor, router, portLifetime, portId, model, scheduler)
      RdPortDirectionType.REVERSED -> handleReverseForwarding(descriptor, router, portLifetime, portId)
    }
  }

  private fun handleDirectForwarding(
    descriptor: RdForwardedPortDescriptor,
    router: PortForwardingConnectionRouter,
    portLifetime: Lifetime,
    portId: RdPortId,
    model: PortForwardingModel,
    scheduler: IScheduler
  ) {
    logger.info("Port Forwarding. Received new direct forwarding request for address: <${descriptor.desiredSocketAddress}>")

    // Direct ports listen on the frontend; reverse ports register as DESTINATION instead.
    val channel = router.registerPort(portLifetime, portId, PortForwardingConnectionRouter.PortRole.LISTENER)
    val stateSink: (RdPortState) -> Unit = { state ->
      updateFrontendPortState(portLifetime, portId, state, model, scheduler)
    }
    // A fresh id per wrapper, so a restarted port never reuses the previous one.
    val id = UUID.randomUUID().toString()
    val wrapper = ServerSocketWrapper(portLifetime, descriptor, stateSink, channel, id).also {
      // The map is keyed by backend port number, so a second descriptor with the same number
      // replaces the earlier wrapper here.
      directPortsMap[descriptor.portNumber] = it
      portLifetime.onTermination {
        // The two-argument remove only drops the entry if it still maps to this wrapper, so a
        // newer wrapper registered for the same backend port number survives this termination.
        directPortsMap.remove(descriptor.portNumber, it)
        model.frontendPortStates.remove(portId)
      }
    }

    // Any throwable from start becomes a Failed state, reported to the backend and to the mirror.
    coroutineScope.launch(Dispatchers.IO) {
      try {
        wrapper.start()
      } catch (t: Throwable) {
        val failureMessage = "Failed to process direct port forwarding on frontend. Failed with messages: ${t.message}"
        logger.warn(failureMessage, t)
        updateFrontendPortState(portLifetime, portId, RdPortStateFailed(failureMessage), model, scheduler)
      }
    }
  }

  private fun updateFrontendPortState(portLifetime: Lifetime, portId: RdPortId, state: RdPortState, model: PortForwardingModel, scheduler: IScheduler) {
    // The model write is skipped once the port lifetime has ended, so a late state cannot re-add
    // the entry that termination removed from frontendPortStates.
    portLifetime.executeIfAlive {
      model.frontendPortStates[portId] = state
    }

    // The mirror update is queued onto the background scheduler, the same one the model handlers
    // run on, because the state sink and the failure path below are called from other threads.
    scheduler.queue {
      updateState(portId, state)
    }
  }

  private fun handleReverseForwarding(
    descriptor: RdForwardedPortDescriptor,
    router: PortForwardingConnectionRouter,
    portLifetime: Lifetime,
    portId: RdPortId
  ) {
    logger.info("Port Forwarding. Received new reverse forwarding request for address: <${descriptor.desiredSocketAddress}>")

    val channel = router.registerPort(portLifetime, portId, PortForwardingConnectionRouter.PortRole.DESTINATION)
    // The wrapper is not stored; its lifetime is portLifetime.
    SocketWrapperForPort(portLifetime, descriptor, channel)
  }

  /**
   * Updates the state of the port with the given [portId].
   *
   * @param portId The port unique identifier to which the state is related to.
   * @param state The actual state of the port.
   */
  private fun updateState(portId: RdPortId, state: RdPortState) {
    when (portId) {
      // A state may arrive before its descriptor; it is kept and becomes visible once publishPorts
      // sees the descriptor.
      !in descriptors -> logger.trace { "Keeping state $state of a port not (yet) known: $portId" }
    }
    states = states + (portId to state)
    publishPorts()
  }

  /**
   * Only ids with a descriptor are published; a state without one stays stored but unseen. Each
   * call replaces the whole map, so collectors get a consistent snapshot.
   */
  private fun publishPorts() {
    _ports.value = descriptors.mapValues { (portId, descriptor) ->
      MirrorPort(descriptor, states[portId] ?: RdPortStateNotInitialized())
    }
  }

  /** A port forwarded by the backend together with its current state. */
  data class MirrorPort(
    /** The requested descriptor.  */
    val descriptor: RdForwardedPortDescriptor,

    /**
     * The current state of the port.
     */
    val state: RdPortState,
  ) {
    /**
     * The port number requested by the backend.
     */
    val portNumber: Int
      get() = descriptor.portNumber

    /**
     * The socket address the port listens on, if it is listening.
     */
    val listeningSocketAddress: RdSocketAddress?
      get() = (state as? RdPortStateListening)?.socketAddress
  }
}
