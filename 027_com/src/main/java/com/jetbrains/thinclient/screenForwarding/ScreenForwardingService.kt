/*
 * Opens a browser for ports that the frontend forwards for screen forwarding. When a project
 * session starts, ProtocolInitializer calls bindModel, which collects the port-forwarding
 * manager's port map in the service's coroutine scope. Each emission is compared with the last
 * state seen for each port. Only state changes on ports with a label starting with
 * "screenForwardingWeb" lead to action. A listening port opens localhost on the IO dispatcher, and
 * a failed port posts a warning notification.
 */
package com.jetbrains.thinclient.screenForwarding

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdPortId
import com.jetbrains.codeWithMe.model.RdPortState
import com.jetbrains.codeWithMe.model.RdPortStateFailed
import com.jetbrains.codeWithMe.model.RdPortStateListening
import com.jetbrains.rd.util.getLogger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.warn
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class ScreenForwardingService(val project: Project, internal val coroutineScope: CoroutineScope) {
    companion object {
        private const val notificationId = "ScreenForwardingOnClient"
        internal val logger = getLogger<ScreenForwardingService>()
    }

    class ProtocolInitializer : ClientSessionListener {
        override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
            session.project.service<ScreenForwardingService>().bindModel(session)
        }
    }

    fun bindModel(session: ClientProjectSession) {
        val manager = ThinClientPortForwardingManager.getInstance(session.appSession)

        coroutineScope.launch {
            // Holds the last state seen for each port id for the whole collection, so a port that
            // keeps the same state across emissions is handled only once.
            val knownStates = hashMapOf<RdPortId, RdPortState>()
            manager.ports.collect { ports ->
                // delete disappeared
                knownStates.keys.retainAll(ports.keys)

                // react to ports whose state changed
                for ((id, port) in ports) {
                    // put returns the previous state, or null for a port not seen before, so a
                    // newly seen port always counts as changed.
                    val old = knownStates.put(id, port.state)
                    if (old != port.state) {
                        val screenForwardingLabel = port.descriptor.labels.firstOrNull { label -> label.startsWith("screenForwardingWeb") }
                        if (screenForwardingLabel != null) {
                            val parts = screenForwardingLabel.split("##")
                            val localPathPart = if (1 < parts.size) parts[1] else ""
                            when (val state = port.state) {
                                is RdPortStateListening -> {
                                    logger.warn { "Client port = ${state.socketAddress}" }

                                    // Opening the browser is launched on the IO dispatcher so the
                                    // port collector is not held up while it runs.
                                    coroutineScope.launch(Dispatchers.IO) {
                                        runClient(state.socketAddress.port, localPathPart)
                                    }
                                }

                                is RdPortStateFailed -> {
                                    // failedReason may be null, and then a fixed placeholder text
                                    // is shown instead.
                                    Notification(
                                        notificationId,
                                        PlatformFrontendSplitBundle.message("screen.forwarding.attaching.client.failed.to.forward.port"),
                                        state.failedReason ?: "<unknown error>",
                                        NotificationType.WARNING
                                    ).notify(project)

                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    private fun runClient(clientPortNumber: Int, localPartPath: String) {
        BrowserUtil.open("http://localhost:$clientPortNumber/$localPartPath")
    }
}
