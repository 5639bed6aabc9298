/*
 * Accepts new client transports on the host, reads each one's transport index frame and asks
 * TransportUpdater whether to take it. It then either moves the transport under a stored wire or
 * builds a new server-side secure wire over it. When a new wire reaches CONNECTED, it is stored in
 * wireStorage, an RD Protocol is created over it, and a controller coroutine drives the client
 * flow. handleProjectSessions then mirrors each project in the shared projects set into that
 * protocol's solution model and registers a project session for it. Subclasses supply the
 * acceptance policy, the password and session token handlers, the controller check and the ending
 * of obsolete connections.
 */
package com.jetbrains.rdserver.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.RecentProjectsManager
import com.intellij.ide.RecentProjectsManagerBase
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.project.impl.ProjectImpl
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.wm.WindowManager
import com.intellij.openapi.wm.impl.WindowManagerImpl
import com.intellij.platform.diagnostic.telemetry.TelemetryManager
import com.intellij.platform.diagnostic.telemetry.helpers.use
import com.intellij.platform.project.projectId
import com.intellij.platform.split.connection.base.SelfSignedCertificate
import com.intellij.platform.split.connection.impl.config.ConnectionConfiguration
import com.intellij.platform.split.connection.protocol.ConnectionState
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.IPasswordAuthHandler
import com.intellij.platform.split.connection.protocol.PeerVisibleErrorCode
import com.intellij.platform.split.connection.protocol.WireConnectStatus
import com.intellij.platform.split.connection.protocol.channel.frame.FrameFactory
import com.intellij.platform.split.connection.protocol.channel.frame.SystemFrame
import com.intellij.platform.split.connection.protocol.channel.frame.TransportIndexFrame
import com.intellij.platform.split.connection.protocol.negotiation.WireNegotiator
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.intellij.platform.split.connection.protocol.wire.SecureWireOverStreamTransport
import com.intellij.platform.split.connection.protocol.wire.SessionTokenHandler
import com.intellij.platform.split.connection.protocol.wire.WireInfo
import com.intellij.platform.split.connection.protocol.wire.WireReuseStrategy
import com.intellij.platform.split.connection.protocol.wire.WireReuseUtil
import com.intellij.platform.split.connection.protocol.wire.storage.WireStorage
import com.intellij.platform.split.connection.protocol.wire.storage.WireStorageEntry
import com.intellij.platform.split.connection.widget.WireStatsRegistryService
import com.intellij.remoteDev.tracing.RDCT
import com.intellij.ui.mac.foundation.MacUtil
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.ide.model.RdCodeWithMeProject
import com.jetbrains.rd.ide.model.RdOpenSolution
import com.jetbrains.rd.ide.model.RdSolutionCloseOptions
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.SolutionModel
import com.jetbrains.rd.ide.model.ijLightModel
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rd.platform.getOrCreateLocalRdProjectId
import com.jetbrains.rd.platform.protocol.asRdDispatcher
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.ConcurrentViewableSet
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdserver.BackendUserSettings
import com.jetbrains.rdserver.connection.ClientAcceptState
import com.jetbrains.rdserver.connection.CwmClientConnectionGroup
import com.jetbrains.rdserver.connection.transport.TransportUpdater
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.Lazy

/**
 * Base for host-side connection handling; lifetime bounds wireStorage and every coroutine launched
 * through it, and scheduleWireExpirationCheck is handed to WireStorage when that storage is first
 * built.
 */
@ApiStatus.Internal
abstract class RdServerConnectionManager(
  private val lifetime: Lifetime,
  val hostCertificate: Lazy<SelfSignedCertificate.SelfSignedCertificateData>,
  scheduleWireExpirationCheck: Boolean,
) {
  companion object {
    internal val LOG = logger<RdServerConnectionManager>()
    /**
     * Lives in the companion, so solution keys taken in openSolution are unique across every
     * manager instance; getAndIncrement hands out 0, 1, 2 and so on.
     */
    private val solutionsIdFactory = AtomicInteger()
  }

  /**
   * Plain hash map keyed by ClientId; each CONNECTED wire overwrites its client's entry with one
   * bound to that wire's lifetime, and shouldAutoAccept reads it.
   */
  protected val autoAcceptedClients: MutableMap<ClientId, AutoAcceptedClient> = hashMapOf()
  /**
   * Holds handshake pins per client fingerprint; they are stored from the wire's pin callback and
   * purged once checkBeforeProtocolTrusted reaches a decision.
   */
  protected val pinHolder = PinHolder()
  /**
   * Every client's handleProjectSessions views this set, so each project added here gets a
   * solution or light-backend session for every connected client.
   */
  protected val projects: ConcurrentViewableSet<Project> = ConcurrentViewableSet()

  /**
   * Set on the first project handled for any client; once true, a later client waits for all
   * currently open projects before a focus request is sent.
   */
  private var projectsOpenedBefore = false
  /**
   * At most one connection group per client fingerprint; getWireGroup replaces a group only with
   * one whose certificate data has a later issuedOn.
   */
  private val clientWireGroups = ConcurrentHashMap<String, CwmClientConnectionGroup>()

  /**
   * Built on first access with a lifetime nested in the manager's, so ending the manager ends the
   * storage. The Kotlin timeout is split into components, e.g. 90.5 s becomes seconds 90 and
   * nanoseconds 500000000 in java.time.Duration.
   */
  val wireStorage: WireStorage by lazy {
    val nestedLifetime = lifetime.createNested()
    val wireLifetimeTimeout = ConnectionConfiguration.getWireLifetimeTimeout(AppMode.isRemoteDevHost()).value
    val timeout = wireLifetimeTimeout.toComponents { seconds, nanoseconds -> java.time.Duration.ofSeconds(seconds, nanoseconds.toLong()) }
    WireStorage(nestedLifetime, true, scheduleWireExpirationCheck, timeout)
  }

  abstract fun isSessionAccepted(sessionId: String?): Boolean
  abstract fun askForConfirmationIfNeeded(
    id: String,
    clientData: SecureClientData,
    wire: ICodeWithMeWire,
    futureToComplete: CompletableFuture<ClientAcceptState>,
  )
  /**
   * Called once for each new wire; a non-null handler also makes getWireGroup create groups that
   * require a password.
   */
  protected abstract fun createPasswordHandler(): IPasswordAuthHandler?

  protected abstract fun isController(clientData: SecureClientData): Boolean

  /**
   * Runs on CONNECTED before the new wire is stored or attached, so older connections for the
   * client end before the new protocol starts.
   */
  protected abstract fun terminateObsoleteConnections(clientId: ClientId)
  protected abstract fun createSessionTokenHandler(): SessionTokenHandler?

  protected open fun createWireNegotiator(wireLifetime: Lifetime, clientData: SecureClientData): WireNegotiator? = null

  /**
   * Steps are ordered: client identity from the TLS certificates, then the transport index frame,
   * then the TransportUpdater decision. If the transport is refused, a DECLINED frame is sent and
   * it is closed. If it is accepted, an ACCEPTED frame is sent and the reuse strategy is chosen.
   * Failures in receiveTransportIndex propagate before any acceptance frame is sent.
   */
  @OptIn(ExperimentalCoroutinesApi::class)
  suspend fun handleNewTransport(
    lifetime: Lifetime,
    transportInfo: TransportInfo,
    scheduler: IScheduler,
    autoAcceptConnection: Boolean = false,
  ) {
    LOG.info("Handle new transport: ${transportInfo.name}")
    val clientData = getClientDataFromTransport(transportInfo)
    val clientId = clientData.clientId

    LOG.info("Get client id from transport: ${clientId.value}")

    // First, receive a data about transport client is trying to accept.
    val transportIndex = receiveTransportIndex(clientId, transportInfo)
    // The index is assigned before TransportUpdater.update sees the transport.
    transportInfo.assignTransportIndex(transportIndex)

    val transportUpdater = service<TransportUpdater>()
    val transportUpdateResult = transportUpdater.update(clientId, transportInfo)

    LOG.info("Update result for transport <${transportInfo.name}> succeeded: ${transportUpdateResult.isUpdated}, error: ${transportUpdateResult.errorMessage}")

    if (!transportUpdateResult.isUpdated) {
      LOG.info("Client (id: ${clientId.value}) close transport: ${transportInfo.name} with reason: ${transportUpdateResult.errorMessage}")
      // The refusal frame goes out before the close so the client can read the decision; the close
      // itself runs asynchronously in closeTransport.
      declineTransport(transportInfo)

      LOG.info("Client (id: ${clientId.value}) close transport: ${transportInfo.name}")
      closeTransport(transportInfo)
      return
    }

    acceptTransport(transportInfo)
    // Clears the suspended mark on any stored wire for this client before the reuse strategy is
    // chosen from wireStorage.
    wireStorage.resetWireSuspend(clientId)


    val wireStrategy = WireReuseUtil.negotiateWireReuseStrategy(clientId, wireStorage, transportInfo)
    LOG.info("${transportInfo.name} Proceed with wire strategy: ${wireStrategy?.name}")

    when (wireStrategy) {
      // With no strategy the transport is closed and no wire is created.
      null -> closeTransport(transportInfo)
      is WireReuseStrategy.ExistingWire -> handleExistingWire(transportInfo, wireStrategy.wire)
      is WireReuseStrategy.NewWire -> handleNewWire(lifetime, transportInfo, clientData, scheduler, autoAcceptConnection)
    }
  }

  /**
   * The first frame on a raw transport must be a TransportIndexFrame. A timeout and a non-system
   * frame both leave null, because the safe cast fails, and both are reported as a timeout. A
   * system frame of another kind raises the "Expected" error.
   */
  private suspend fun receiveTransportIndex(clientId: ClientId, transportInfo: TransportInfo): Int {
    // Here wire protocol is skipped as we do not have any wire.
    val timeout = ConnectionConfiguration.transportReceiveSystemFrameTimeout.value

    val transportIndexFrameSystem = withTimeoutOrNull(timeout) {
      transportInfo.transport.receive().await() as? SystemFrame
    }

    if (transportIndexFrameSystem == null) {
      throw IllegalStateException("Timeout waiting for transport index frame after: $timeout")
    }

    if (transportIndexFrameSystem !is TransportIndexFrame) {
      throw IllegalStateException("Expected to get <TransportIndexFrame>, but got: <$transportIndexFrameSystem>")
    }

    LOG.info("Client (id: ${clientId.value}) received new transport: ${transportInfo.name} with index: <${transportIndexFrameSystem.transportIndex}>")

    return transportIndexFrameSystem.transportIndex
  }

  /**
   * The wire, its lifetime and its protocol stay as they are; only the transport beneath it is
   * swapped.
   */
  private fun handleExistingWire(transportInfo: TransportInfo, wire: ICodeWithMeWire) {
    LOG.info("Wire (id: ${wire.id}) Replace transport for wire")
    wire.replaceTransport(transportInfo)
  }

  private fun handleNewWire(lifetime: Lifetime, transportInfo: TransportInfo, clientData: SecureClientData, scheduler: IScheduler, autoAcceptConnection: Boolean) {
    LOG.info("${transportInfo.name} Create a new Wire on a new transport for a client")
    // Every wire of one client gets the same id, e.g. client id "ab12-1" yields "Wire-ab12-1".
    val wireId = "Wire-${clientData.clientId.value}"
    createServerOnTransport(lifetime, transportInfo, scheduler, wireId, clientData, autoAcceptConnection)
  }

  private fun declineTransport(transportInfo: TransportInfo) {
    LOG.info("${transportInfo.name} Send status: DECLINED")
    val notAcceptedFrame = FrameFactory.createTransportAcceptanceFrame(false)
    transportInfo.transport.send(notAcceptedFrame)
  }

  private fun acceptTransport(transportInfo: TransportInfo) {
    LOG.info("${transportInfo.name} Send status: ACCEPTED")
    val acceptedFrame = FrameFactory.createTransportAcceptanceFrame(true)
    transportInfo.transport.send(acceptedFrame)
  }

  /**
   * The wire gets a lifetime nested in the caller's, whose definition is later stored so
   * wireStorage can end it. The trust callback runs checkBeforeProtocolTrusted on the peer
   * certificate chain and may throw PeerVisibleErrorCode. The pin callback stores the handshake
   * bytes under the client fingerprint.
   */
  private fun createServerOnTransport(lifetime: Lifetime, transportInfo: TransportInfo, scheduler: IScheduler, id: String, clientData: SecureClientData, autoAcceptConnection: Boolean = false) {
    val passwordHandler = createPasswordHandler()
    val wireLifetimeDef = lifetime.createNested()
    val wireLifetime = wireLifetimeDef.lifetime

    val clientId = clientData.clientId

    val sessionTokenHandler = createSessionTokenHandler()
    val negotiator = createWireNegotiator(wireLifetime, clientData)

    val wire = SecureWireOverStreamTransport(
      wireLifetime,
      scheduler,
      id,
      clientId,
      transportInfo,
      createServer = true,
      { list ->
        val localClientData = SecureClientData(list)
        // Here this is the lambda's receiver, the wire under construction, not the manager; the
        // returned status decides how the wire answers the client.
        checkBeforeProtocolTrusted(this, localClientData, autoAcceptConnection, passwordHandler)
      },
      { chain, bytes ->
        val localClientData = SecureClientData(chain)
        // Stored so getPinString can show the pin for this fingerprint while the accept decision
        // is pending.
        pinHolder.assignPin(localClientData.clientFingerprint, bytes)
      },
      authHandler = passwordHandler,
      sessionTokenHandler = sessionTokenHandler,
      negotiator = negotiator,
    )

    // Check that we do not have a wire for the same client.
    if (wireStorage.containsWire(clientData.clientId)) {
      // A new wire may only be created when storage holds none for the client; otherwise the
      // strategy should have been ExistingWire.
      throw IllegalArgumentException("Wire still exist in Wire Storage for client: ${clientData.clientId.value}")
    }

    // Reacts to every state change for as long as the wire lives; the previous state is ignored.
    wire.connectionState.adviseWithPrev(wireLifetime) { _, connectionStateMaybe ->
      LOG.info("Wire (id: $id) Handle Host Wire state: <$connectionStateMaybe>")

      when (connectionStateMaybe) {
        is ConnectionState.CONNECTED -> {
          LOG.info("Wire (id: $id) Wire got connected state. Proceed with connection.")
          // A state event can still arrive after the lifetime has ended, so nothing is attached or
          // stored then.
          if (wireLifetime.isNotAlive) {
            LOG.info("Wire (id: $id) Wire lifetime has been terminated. Skip further connection.")
            return@adviseWithPrev
          }

          // Terminate old protocol before new one is created.
          terminateObsoleteConnections(clientData.clientId)

          // Registering here lets shouldAutoAccept admit later connections of this client while
          // this wire lives.
          autoAcceptedClients[clientData.clientId] = AutoAcceptedClient(wireLifetime)
          val clientWireInfo = wireStorage.getWireOrNull(clientData.clientId)

          // No stored entry means this is the wire's first connection, so the protocol is attached
          // and the wire stored. An existing entry means the wire connected again, so only message
          // delivery is resumed. A stored wire other than this one is logged as an error, but
          // delivery still starts on this one.
          if (clientWireInfo == null) {
            LOG.info("Wire (id: $id) New wire created. Attach server to wire")
            attachServerToWire(wireLifetime, wire, clientData, scheduler)

            // Stored after attaching, together with its LifetimeDefinition, so the storage can end
            // the wire on expiry.
            addWireToStorage(wire, wireLifetimeDef, clientData.clientId)
          }
          else {
            if (clientWireInfo.wireInfo.wire != wire) {
              LOG.error("Two wires for the same ClientId (id: $id), isUnattended: ${AppMode.isRemoteDevHost()}")
            }

            wire.startDeliveringMessages()
          }
        }
        // Closed and faulted wires are suspended rather than ended, so a later transport can pick
        // them up through the ExistingWire strategy.
        ConnectionState.CLOSED -> handleWireDisconnect(id, wireLifetime, wire)
        is ConnectionState.FAULTED -> {
          LOG.info("Wire (id: $id) Wire get failure state due to exception: ${connectionStateMaybe.throwable.message}")
          handleWireDisconnect(id, wireLifetime, wire)
        }
        is ConnectionState.NOT_CONNECTED -> {}
        is ConnectionState.DECLINED -> {
          // Stop everything bound to the wire lifetime right away.
          if (wireLifetime.isAlive) {
            LOG.info("Wire (id: $id) Wire connection declined (how?), terminating its lifetime immediately with no delays.")
            // Only the decline path ends the wire lifetime at once; the suspend path leaves expiry
            // to wireStorage.
            wireLifetimeDef.terminate()
          }
        }
      }

    }
  }

  private fun addWireToStorage(wire: ICodeWithMeWire, wireLifetimeDef: LifetimeDefinition, clientId: ClientId) {
    val wireInfo = WireInfo(wire, wireLifetimeDef)
    val entry = WireStorageEntry(wireInfo)
    wireStorage.addWire(clientId, entry)
  }

  /**
   * A wire whose lifetime has already ended is not suspended again.
   */
  private fun handleWireDisconnect(wireId: String, wireLifetime: Lifetime, wire: ICodeWithMeWire) {
    if (wireLifetime.isAlive) {
      LOG.info("Wire (id: $wireId) Wire connection is updated with non-alive state. Run Wire suspend logic.")
      wireStorage.suspendWire(wire.clientId)
    }
  }

  /**
   * Empty or unknown fingerprints are handled by PinHolder.
   */
  fun getPinString(clientFingerprint: String): String = pinHolder.getPinString(clientFingerprint)

  /**
   * Listens to the wire's states for its lifetime; states that ConnectionState.isAlive accepts are
   * ignored, and for the others the steps below run.
   */
  private fun prepareWireBeforeAttach(wireLifetime: Lifetime, wire: ICodeWithMeWire, clientId: ClientId) {
    wire.connectionState.advise(wireLifetime) { connectionState ->
      if (ConnectionState.isAlive(connectionState)) {
        return@advise
      }

      lifetime.launch(Dispatchers.EDT + clientId.asContextElement()) {
      }

      // On macOS the wake-up is run only while the wire lifetime is still alive.
      if (SystemInfo.isMac) {
        wireLifetime.executeIfAlive {
          val wakeUp = MacUtil.wakeUpNeo("Guest ${clientId.value} is connected")
          wakeUp.run()
        }
      }
    }
  }

  private fun attachServerToWire(wireLifetime: Lifetime, wire: ICodeWithMeWire, clientData: SecureClientData, scheduler: IScheduler) {
    LOG.info("Wire (id: ${wire.id}) Attach server to wire")

    // A server can only be attached once the wire has a transport.
    if (wire.transportInfo == null) {
      throw IllegalStateException("Unable to attach server to wire (id: ${wire.id}), because wire transport is undefined")
    }

    // The state listener is registered before the lifetime check below, but it is bound to the
    // same lifetime, so it ends with the wire.
    prepareWireBeforeAttach(wireLifetime, wire, clientData.clientId)

    if (wireLifetime.isNotAlive) {
      LOG.error("Trying to attach a server to a wire (id: ${wire.id}) with terminated lifetime")
      return
    }

    // The protocol takes server identities and the wire's lifetime, so it is torn down when the
    // wire lifetime ends.
    val protocol = Protocol(
      name = "CodeWithMe-${wire.id}",
      serializers = Serializers(IdeRootMarshallersProvider),
      identity = Identities(IdKind.Server),
      scheduler = scheduler,
      wire = wire,
      lifetime = wireLifetime,
    )

    // Registration is tied to wireLifetime, so the wire leaves the stats registry when it ends.
    WireStatsRegistryService.getInstance().registerWire(wireLifetime, wire)
    LOG.info("Wire (id: ${wire.id}) Wire is registered.")

    handleNewClient(wireLifetime, wire, protocol, clientData)
  }

  /**
   * Only controller clients are served; any other client throws UnsupportedOperationException from
   * the CONNECTED handler. The controller is built on IO within the manager lifetime. With
   * bracketIfAlive, nothing runs if the wire has already ended; otherwise the flow starts on EDT
   * in the client's context, and dispose runs both when the flow finishes and when the wire
   * lifetime ends.
   */
  private fun handleNewClient(wireLifetime: Lifetime, wire: ICodeWithMeWire, protocol: Protocol, clientData: SecureClientData) {
    wireLifetime.onTermination {
      LOG.info("Wire (id: ${wire.id}) Wire lifetime has been terminated")
    }

    if (isController(clientData)) {
      lifetime.launch(Dispatchers.IO) {
        val controller = PersistentCwmConnectionController(wireLifetime, protocol, clientData, this@RdServerConnectionManager, wire)

        wireLifetime.bracketIfAlive({
          launch(Dispatchers.EDT + controller.getClientContext()) {
            // obtainBackendCwmClientOptions returns a function, which is applied to the controller
            // to get the options.
            val options = obtainBackendCwmClientOptions()(controller)

            try {
              launchCoroutineWithBackendCwmFlowControl(options, controller)
            }
            finally {
              controller.dispose()
            }
          }
        },
        {
          controller.dispose()
        })
      }
    }
    else {
      throw UnsupportedOperationException("CWM is not supported")
    }
  }

  /**
   * Runs per connected client: each project in the shared set opens a solution, or a light-backend
   * coroutine, bound to that project's view lifetime, and each handled project counts toward the
   * single focus request.
   */
  internal fun handleProjectSessions(
    appSession: RemoteAppSessionImpl,
    lifetime: LifetimeDefinition,
    wire: ICodeWithMeWire,
    protocol: Protocol,
    extListenerManager: PerClientProtocolExtListenerManager,
  ) {
    val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(RemoteClientSessionListener.TOPIC)

    val solutionModel = protocol.solutionModel
    val ijLightModel = protocol.ijLightModel

    // Example: on a reconnect with three projects open, the counter starts at 3 and each handled
    // project lowers it; at 0 the focus request names the project that matches the last opened
    // path, or null if none matched. On the first connection it starts at 0, so no focus request
    // is sent.
    var projectsToOpenBeforeFocusRequest = if (projectsOpenedBefore) {
      // Reconnection: the already open projects are reported again, so wait for all of them before requesting focus.
      if (LOG.isTraceEnabled)  {
        LOG.trace("handleNewClient: open ${projects.size} projects before requesting focus")
      }

      projects.size
    } else {
      // No projects were opened before.
      0
    }
    var activeProject: Project? = null

    fun settleFocusRequest(project: Project?) {
      // Projects beyond the initial count, added after the focus request, do nothing here.
      if (projectsToOpenBeforeFocusRequest == 0) return
      projectsToOpenBeforeFocusRequest--

      val recentProjectManager = RecentProjectsManagerBase.getInstanceEx()
      // The project's recent path, written with forward slashes, must equal the recorded last
      // opened project string.
      if (project != null && recentProjectManager.getProjectPath(project)?.invariantSeparatorsPathString == recentProjectManager.lastOpenedProject) {
        // The last opened project becomes the focus target.
        if (LOG.isTraceEnabled)  {
          LOG.trace("handleNewClient: set active project to $project to request focus")
        }

        activeProject = project
      }

      if (projectsToOpenBeforeFocusRequest == 0) {
        if (LOG.isTraceEnabled)  {
          LOG.trace("handleNewClient: request focus for $activeProject")
        }

        // A null rdProjectId is sent when no handled project matched.
        protocol.solutionModel.focusProjectWindow.set(activeProject?.rdProjectId)
      }
    }

    // The callback runs for every project already in the set and every one added later;
    // projectLifetime ends when the project leaves the set or the client lifetime ends.
    projects.view(lifetime) { projectLifetime, project ->
      val tracer = TelemetryManager.getTracer(RDCT)
      val spanName = "rdct.host.NewConnection.protocol"
      // A separate marker span records the start, the main span covers the initialisation.
      tracer.spanBuilder("$spanName: started").startSpan().end()
      tracer.spanBuilder(spanName).use {
        LOG.info("Wire (id: ${wire.id}) Initializing protocol solution model for client")
        projectsOpenedBefore = true

        // Regular projects open their solution on the current thread; the background-thread
        // allowance is bound to a temporary lifetime ended in finally, so it lasts only for
        // openSolution.
        if (!project.isRdLightBackend) {
          val def = LifetimeDefinition()
          val solution = try {
            protocol.scheduler.asRdDispatcher.allowBackgroundThreadAndSuppressPumping(def.lifetime)
            openSolution(projectLifetime, solutionModel, project)
          }
          finally {
            def.terminate()
          }
          registerProjectSession(project, solution, projectLifetime, appSession, publisher, extListenerManager)
        }
        else {
          // Light-backend projects run on IO, handing over an EDT context with the client id and
          // any modality for the protocol work.
          val protocolContext = Dispatchers.EDT + appSession.clientId.asContextElement() + ModalityState.any().asContextElement()
          projectLifetime.launch(Dispatchers.IO) {
            HandleProjectSessionsCoroutine(projectLifetime, solutionModel, ijLightModel, project, protocolContext, wire, this@RdServerConnectionManager, appSession, publisher, extListenerManager)()
          }
        }

        // Called right after dispatching, so for light-backend projects the focus request can come
        // before their coroutine finishes.
        settleFocusRequest(project)
      }
    }
  }

  /**
   * An empty reason is shown as "no reason given"; the close runs on IO under a write-intent read
   * action within the manager lifetime.
   */
  internal fun closeProjectAbandonedByClient(project: Project, reason: String) {
    val projectId = project.rdProjectId
    val displayReason = reason.ifEmpty { "no reason given" }

    LOG.error("The light client gave up on the handover of $projectId ($displayReason). Closing the project this host opened for it.")

    lifetime.launch(Dispatchers.IO) {
      writeIntentReadAction {
        RemoteProjectCloser.closeUnderlyingLocalProject(project)
      }
    }
  }

  /**
   * Two lifetimes give an order on teardown. The early one is nested in projectLifetime, and its
   * end first notifies beforeProjectSessionDestroyed and only then ends the late one, which owns
   * the disposable registered with ClientSessionsManager. Components are registered before the
   * session, and listeners are told on IO in the client context.
   */
  internal fun registerProjectSession(
    project: Project,
    solution: Solution,
    projectLifetime: Lifetime,
    appSession: RemoteAppSessionImpl,
    publisher: RemoteClientSessionListener,
    extListenerManager: PerClientProtocolExtListenerManager,
  ) {
    val earlyProjectSessionLifetime = projectLifetime.createNested()
    val lateProjectSessionLifetime = LifetimeDefinition()
    // Throws ClassCastException for a Project that is not a ProjectImpl.
    val projectSession = RemoteProjectSessionImpl(project as ProjectImpl, solution, appSession)

    earlyProjectSessionLifetime.onTermination {
      publisher.beforeProjectSessionDestroyed(projectSession)
      lateProjectSessionLifetime.terminate()
    }

    projectSession.registerComponents()
    project.service<ClientSessionsManager>().registerSession(
      lateProjectSessionLifetime.createNestedDisposable("RemoteProjectSession-2-${appSession.clientId}"),
      projectSession
    )

    projectLifetime.launch(Dispatchers.IO) {
      withContext(appSession.clientId.asContextElement()) {
        extListenerManager.projectSessionCreated(lateProjectSessionLifetime, projectSession, solution)
        publisher.projectSessionInitialized(projectSession)
      }
    }
  }

  /**
   * Describes the host project to the client: the base path is empty when no project directory is
   * found, and the identity path falls back to it. The solution is put into the model under a
   * fresh id only while solutionModelLifetime lives, and closeSolution runs when that lifetime
   * ends. If the lifetime has already ended, the solution is returned without being put.
   */
  private fun openSolution(solutionModelLifetime: Lifetime, solutionModel: SolutionModel, project: Project): Solution {
    val localProjectId = project.getOrCreateLocalRdProjectId()
    val hostProjectId = project.projectId().serializeToString()
    val hostProjectBasePath = project.guessProjectDir()?.path ?: ""
    // Falls back to the base path when the project has no recorded path.
    val hostProjectIdentityPath = RecentProjectsManager.getInstance().getProjectPath(project)?.invariantSeparatorsPathString ?: hostProjectBasePath

    val rdCodeWithMeProject = RdCodeWithMeProject(
      projectName = project.name,
      hostUserName = BackendUserSettings.hostUserName,
      kernelProjectId = hostProjectId,
      hostProjectBasePath = hostProjectBasePath,
      hostProjectIdentityPath = hostProjectIdentityPath
    )

    val solution = Solution(
      localProjectId,
      RdOpenSolution(rdCodeWithMeProject, false),
      emptyList()
    )

    RdServerWelcomeProjectUtils.setup(solution, project)

    val id = solutionsIdFactory.getAndIncrement()
    solutionModelLifetime.bracketIfAlive(
      {
        LOG.info("Put protocol solution for $localProjectId")
        solutionModel.solutions.put(id, solution)
      },
      {
        closeSolution(solution)
      })
    return solution
  }

  /**
   * Only signals the close request with the frame reuse flag; the entry in solutionModel.solutions
   * is not removed here.
   */
  internal fun closeSolution(solution: Solution) {
    LOG.info("Close solution for ${solution.projectId}")

    val wm = WindowManager.getInstance()
    // Frame reuse counts as off when the window manager is not a WindowManagerImpl.
    val reuseFrameEnabled = (wm as? WindowManagerImpl)?.frameReuseEnabled ?: false
    val frameReuseOptions = RdSolutionCloseOptions(reuseFrameEnabled)
    solution.closeRequested.set(frameReuseOptions)
  }

  /**
   * compute updates the entry for the fingerprint atomically. An existing group is kept when its
   * issuedOn is the same or later, so the new wire joins the older group. Example: existing
   * issuedOn 100 and new 120 creates a new group, and the old one is ended after compute returns,
   * outside the map update.
   */
  private fun getWireGroup(data: SecureClientData, passwordAuthHandler: IPasswordAuthHandler?): CwmClientConnectionGroup {
    var oldGroup: CwmClientConnectionGroup? = null
    val newGroup = clientWireGroups.compute(data.clientFingerprint) { _, existing ->
      if (existing != null && existing.data.issuedOn >= data.issuedOn) {
        existing
      } else {
        if (LOG.isDebugEnabled) {
          LOG.debug(
            "New connection will override old group ${data.userName} (old ${existing?.data?.issuedOn} new ${data.issuedOn}",
          )
        }
        oldGroup = existing
        CwmClientConnectionGroup(this, data, requirePassword = passwordAuthHandler != null)
      }
    }
    oldGroup?.terminateLifetime()

    // The compute lambda never returns null, so the error branch only satisfies the nullable type.
    return newGroup ?: error("Failed to register wire group for client ${data.userName} - ${data.clientFingerprint}")
  }

  /**
   * Removal is by identity, so a group that was already replaced cannot drop its newer successor
   * from the map.
   */
  internal fun removeGroup(group: CwmClientConnectionGroup) {
    if (LOG.isDebugEnabled) {
      LOG.debug("Removing group ${group.id} (${group.data.issuedOn})")
    }

    clientWireGroups.computeIfPresent(group.groupKey) { _, existing ->
      if (existing !== group) existing
      else null
    }
  }

  /**
   * False when no CONNECTED wire has registered the client.
   */
  fun shouldAutoAccept(data: SecureClientData) = autoAcceptedClients[data.clientId]?.autoConnect() ?: false

  /**
   * Gate run during the TLS handshake. The client id must begin with the fingerprint and a dash:
   * fingerprint "ab12" accepts "ab12-7" but rejects "ab12x". Auto accept skips the group entirely.
   * Otherwise the call blocks on get until the group decides, and !! throws if the result is null.
   * Only ACCEPTED and PASSWORD_REQUIRED return; every other status throws PeerVisibleErrorCode.
   */
  @Throws(PeerVisibleErrorCode::class)
  private fun checkBeforeProtocolTrusted(
    transport: SecureWireOverStreamTransport,
    clientData: SecureClientData,
    autoAcceptConnection: Boolean,
    passwordHandler: IPasswordAuthHandler?,
  ): WireConnectStatus {
    val clientFingerprint = clientData.clientFingerprint
    val userName = clientData.userName

    if (!clientData.clientId.value.startsWith("$clientFingerprint-")) {
      throw IllegalStateException("Connection with client '$userName' ($clientFingerprint) protocol error: clientId does not start with client fingerprint")
    }

    if (autoAcceptConnection) {
      LOG.info("Auto accepted connection with client '$userName'")
      pinHolder.purgeStoredPin(clientData.clientFingerprint)
      return WireConnectStatus.ACCEPTED
    }

    val group = getWireGroup(clientData, passwordHandler)
    val acceptedValue = group.registerWire(transport, clientData).get()!!

    // The pin is purged whatever the group decided, before any decline is thrown.
    pinHolder.purgeStoredPin(clientData.clientFingerprint)

    when (acceptedValue) {
      WireConnectStatus.ACCEPTED -> LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} was accepted by user")
      WireConnectStatus.PASSWORD_REQUIRED -> {
        // The handler records which client the coming password step belongs to.
        passwordHandler?.setClientId(clientData.clientId)
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} requires password")
      }
      WireConnectStatus.USER_DECLINED -> {
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} was declined by user")
        throw PeerVisibleErrorCode(WireConnectStatus.USER_DECLINED, "Declined by user")
      }
      WireConnectStatus.DECLINED -> {
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} was closed in favor of another connection")
        throw PeerVisibleErrorCode(WireConnectStatus.DECLINED, "Closed")
      }
      WireConnectStatus.GUEST_LIMIT_REACHED -> {
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} was declined due to guest limit")
        throw PeerVisibleErrorCode(WireConnectStatus.GUEST_LIMIT_REACHED, "Guest limit reached")
      }
      // These statuses are not valid accept answers from a group, so the client only sees an
      // internal error.
      WireConnectStatus.JOIN_PIN, WireConnectStatus.SESSION_TOKEN -> {
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} received a bad accept value from group: $acceptedValue, interpreting as internal error")
        throw PeerVisibleErrorCode(WireConnectStatus.INTERNAL_ERROR, "Internal error")
      }
      WireConnectStatus.INTERNAL_ERROR -> {
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} experienced an internal error")
        throw PeerVisibleErrorCode(WireConnectStatus.INTERNAL_ERROR, "Internal error")
      }
      // System frame statuses are never valid answers here and are also reported to the client as
      // internal errors.
      WireConnectStatus.WIRE_EXIST, WireConnectStatus.CURRENT_CONFIRMED_FRAME_ACK, WireConnectStatus.TRANSPORT_INDEX,
      WireConnectStatus.TRANSPORT_ACCEPTANCE, WireConnectStatus.PRE_PROTOCOL_MESSAGE, WireConnectStatus.FORCE_TERMINATE_WIRE -> {
        LOG.info("Connection with client '$userName' ($clientFingerprint) on wire ${transport.id} experienced an internal error. Unexpected system frame: <${acceptedValue.name}>")
        throw PeerVisibleErrorCode(WireConnectStatus.INTERNAL_ERROR, "Internal error")
      }
    }

    return acceptedValue
  }

  /**
   * The client identity is read from the certificates held by the transport's TLS trust manager.
   */
  fun getClientDataFromTransport(transportInfo: TransportInfo): SecureClientData {
    val tlsTrustManager = transportInfo.transport.getTlsTrustManager()
    val certificates = tlsTrustManager.certificates
    val clientData = SecureClientData(certificates)

    LOG.debug("Received secure client data from TLS channel.")

    return clientData
  }

  /**
   * Limited to one task at a time, so transport closes run one after another off the calling
   * thread.
   */
  private val closeTransportDispatcher = Dispatchers.IO.limitedParallelism(1)

  private fun closeTransport(transportInfo: TransportInfo) {
    // Uses the eternal lifetime so the close still runs after the manager lifetime has ended.
    Lifetime.Eternal.launch(closeTransportDispatcher) {
      transportInfo.transport.close()
    }
  }
}
