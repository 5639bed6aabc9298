/*
 * Mirrors the per-client port forwarding manager's forwarded ports into the session's protocol
 * port forwarding model so the frontend sees each port while it lives. After construction, a
 * coroutine on the EDT sets up the model. It pushes the enabled flag to the frontend and routes
 * frontend-reported port states back into direct configurations. While forwarding is enabled, it
 * views the forwarded ports and sends each one to a handler chosen by its configuration type. Each
 * handler publishes model entries bound to the port's lifetime, so ending the port or disabling
 * forwarding removes them.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.codeWithMe.model.RdExposedPortInfo
import com.jetbrains.codeWithMe.model.RdForwardedPortDescriptor
import com.jetbrains.codeWithMe.model.RdPortId
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdSocketAddress
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.PortForwardingConnectionRouter
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.PortForwardingConnectionRouter.PortRole
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortAttributes
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.SocketWrapperForPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toRdPortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toRdPortType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.utils.toServerSocketPortState
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.PermittedModalityProtocolEntities
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.UrlExposureConfigurationImpl

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class BackendPortForwardingModelHost(
  private val session: ClientAppSession,
  private val coroutineScope: CoroutineScope,
) : LifetimedService() {

  /**
   * Holds the configurations of live direct-forwarded ports, keyed by port id, so
   * frontendPortStates events can reach them. Entries are added and removed only by
   * handlePerClientTcpDirectForwarding.
   */
  private val directPortConfigurations = ConcurrentHashMap<RdPortId, PerClientTcpForwardingConfigurationImpl>()

  init {
    // All setup is tied to serviceLifetime, so every subscription below ends when the service's
    // lifetime ends.
    coroutineScope.launch(Dispatchers.EDT) {
      val model = session.protocol.portForwardingModel
      // Lets the model's protocol traffic be processed under any modality for as long as the
      // service lives.
      PermittedModalityProtocolEntities.getInstance().allowAnyModalityPumpingUnder(serviceLifetime, model)

      // The cast requires the implementation class; any other manager implementation makes this
      // throw.
      val portForwardingManager = PerClientPortForwardingManager.getInstance(session) as PerClientPortForwardingManagerImpl
      // A single router is shared by all ports of this session; each handler registers its port id
      // with it under a role.
      val connectionRouter = PortForwardingConnectionRouter(serviceLifetime, model)

      portForwardingManager.portForwardingEnabled.advise(serviceLifetime) {
        model.enabled.set(it)
      }

      // Removals are ignored. An Add or Update whose key has no entry in directPortConfigurations,
      // such as a reversed port or an already ended one, is dropped.
      model.frontendPortStates.adviseOn(serviceLifetime, EdtScheduler.AnyModalityDispatcher) { event ->
        val state = when(event) {
          is IViewableMap.Event.Add -> event.newValue
          is IViewableMap.Event.Update -> event.newValue
          is IViewableMap.Event.Remove -> return@adviseOn
        }
        val perClientTcpForwardingConfiguration = directPortConfigurations[event.key] ?: return@adviseOn
        perClientTcpForwardingConfiguration.serverSocketPortState = state.toServerSocketPortState()
      }

      // whenTrue yields a lifetime that ends when the flag turns false. All port views and their
      // model entries are torn down then and rebuilt when it turns true again.
      portForwardingManager.portForwardingEnabled.whenTrue(serviceLifetime) { portForwardingEnabledLifetime ->
        portForwardingManager.forwardedPorts.view(portForwardingEnabledLifetime) { portLifetime, _, port ->
          when (val configuration = port.configuration) {
            // Configuration for direct TCP port forwarding from the backend to the client
            is PerClientTcpForwardingConfigurationImpl -> handlePerClientTcpDirectForwarding(portLifetime, port, configuration, connectionRouter)
            // Configuration for reverse TCP port forwarding from the client to the backend
            is PerClientTcpReversedForwardingConfigurationImpl -> handlePerClientTcpReversedForwarding(portLifetime, port, configuration, connectionRouter)
            // Configuration for URL exposure
            is UrlExposureConfigurationImpl -> handleUrlExposure(portLifetime, port, configuration)
            else -> {
              // An unknown configuration type throws inside the view callback instead of being
              // skipped.
              error("Unable to handle forwarded port: <${port.targetPortNumber}>. Unhandled port configuration: <$configuration>")
            }
          }
        }
      }

      PortForwardingConfiguration.addPersistReverseForwardedPortFrontendConfigListener(serviceLifetime, model)
    }
  }

  private fun createPortDescriptor(
    port: ForwardedPortImpl,
    attributes: ServerSocketPortAttributes,
    portType: PortType,
    directionType: PortDirectionType,
  ): RdForwardedPortDescriptor {
    val socketAddress = RdSocketAddress("127.0.0.1", attributes.preferredPortNumber)
    val portRouterAddress = attributes.strategy.toModel()
    val portId = RdPortId(port.targetPortNumber, port.myUuid)
    return RdForwardedPortDescriptor(
      portId, portType.toRdPortType(),
      directionType.toRdPortDirectionType(),
      port.targetPortNumber,
      portRouterAddress,
      port.labels.toList(),
      socketAddress
    )
  }

  // Direct TCP forwarding means that the backend port exists and
  // a frontend port that receives incoming connections must be created.
  private fun handlePerClientTcpDirectForwarding(
    portLifetime: Lifetime,
    port: ForwardedPortImpl,
    configuration: PerClientTcpForwardingConfigurationImpl,
    portForwardingConnectionRouter: PortForwardingConnectionRouter,
  ) {
    val portDescriptor = createPortDescriptor(port, configuration.attributes, configuration.type, PortDirectionType.DIRECT)
    val portId = portDescriptor.portId
    // Registered before the descriptor is published below, so a state that the frontend reports
    // for this port finds its configuration.
    directPortConfigurations[portId] = configuration
    // The two-argument remove deletes the entry only if it still maps to this configuration, so a
    // later configuration stored under the same id survives.
    portLifetime.onTermination { directPortConfigurations.remove(portId, configuration) }

    // The backend registers as DESTINATION for this id, and the socket wrapper created next
    // services that channel until portLifetime ends.
    val frontendForwardingForPortChannel = portForwardingConnectionRouter.registerPort(portLifetime, portId, PortRole.DESTINATION)
    SocketWrapperForPort(portLifetime, portDescriptor, frontendForwardingForPortChannel)

    val model = session.protocol.portForwardingModel
    // Both the descriptor and any frontend-reported state are cleared, so no stale state remains
    // for the id.
    portLifetime.onTermination {
      model.ports.remove(portId)
      model.frontendPortStates.remove(portId)
    }

    // Published last, after the router registration and the wrapper exist.
    model.ports[portId] = portDescriptor
  }

  // In the reversed TCP forwarding case the backend must allocate a new port for TCP connections and
  // inform the frontend side about the existing port.
  private fun handlePerClientTcpReversedForwarding(
    portLifetime: Lifetime,
    port: ForwardedPortImpl,
    configuration: PerClientTcpReversedForwardingConfigurationImpl,
    portForwardingConnectionRouter: PortForwardingConnectionRouter,
  ) {
    val portDescriptor = createPortDescriptor(port, configuration.attributes, configuration.type, PortDirectionType.REVERSED)
    val portId = portDescriptor.portId
    val model = session.protocol.portForwardingModel

    // Passed to the ServerSocketWrapper. The model write happens only while the port is alive. The
    // configuration update is queued to the any-modality EDT dispatcher and checks liveness again,
    // because the port may end before the queued block runs.
    val setState: (RdPortState) -> Unit = { state ->
      portLifetime.executeIfAlive { model.backendPortStates[portId] = state }

      EdtScheduler.AnyModalityDispatcher.invokeOrQueue {
        if (portLifetime.isAlive) {
          configuration.serverSocketPortState = state.toServerSocketPortState()
        }
      }
    }

    // Here the backend is the LISTENER: the wrapper accepts local connections and passes them
    // through this channel.
    val checkPortForwardingChannel = portForwardingConnectionRouter.registerPort(portLifetime, portId, PortRole.LISTENER)

    // The server socket wrapper gets a random UUID
    ServerSocketWrapper(portLifetime, portDescriptor, setState, checkPortForwardingChannel, UUID.randomUUID().toString()).start()
    // Mirrors the direct case but clears backendPortStates, since reversed ports report state from
    // the backend side.
    portLifetime.onTermination {
      model.ports.remove(portId)
      model.backendPortStates.remove(portId)
    }

    model.ports[portId] = portDescriptor
  }

  // Publishes the exposed URL of the port to the frontend and keeps it updated while the port lives
  private fun handleUrlExposure(
    portLifetime: Lifetime,
    port: ForwardedPortImpl,
    configuration: UrlExposureConfigurationImpl,
  ) {
    // Uses the same id scheme as createPortDescriptor, but URL exposure needs no descriptor and
    // only touches exposedPorts.
    val portId = RdPortId(port.targetPortNumber, port.myUuid)
    val model = session.protocol.portForwardingModel
    portLifetime.onTermination {
      model.exposedPorts.remove(portId)
    }

    // The nested disposable detaches the listener when portLifetime terminates.
    port.addPortListener(portLifetime.createNestedDisposable(), object : ForwardedPortListener {
      override fun exposedUrlChanged(changedPort: ForwardedPort, newUrl: String) {
        // Keyed by the original portId, with the port number taken from the port that raised the
        // event.
        portLifetime.executeIfAlive { model.exposedPorts[portId] = RdExposedPortInfo(changedPort.targetPortNumber, newUrl) }
      }
    })

    // The initial publication uses the configured URL; later changes arrive through the listener
    // above.
    model.exposedPorts[portId] = RdExposedPortInfo(port.targetPortNumber, configuration.exposedUrl)
  }

  companion object {
    val LOG = logger<BackendPortForwardingModelHost>()

    /**
     * Resolved as a session-level service, so each client session gets its own host.
     */
    fun getInstance(session: ClientAppSession): BackendPortForwardingModelHost {
      return session.service<BackendPortForwardingModelHost>()
    }
  }
}
