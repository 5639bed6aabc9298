/*
 * Runs the host half of the light-mode handshake on a PreProtocolChannel. The host speaks first
 * with a serverHello listing projects, plugins and plugin policy, then reads one clientHello and
 * decodes its optional sections with defaults. The decoded values go to negotiationOutcome inside
 * a coroutine scope, together with a ChannelProgressSender that writes progress messages to the
 * same channel. The outcome picks either a hostReady reply or the restart path, which ends the
 * wire by throwing. Peers that skip negotiation or offer another version make the host drop light
 * host mode instead.
 */
package com.jetbrains.rdserver.unattendedHost.light

import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.protocol.PeerVisibleErrorCode
import com.intellij.platform.split.connection.protocol.WireConnectStatus
import com.intellij.platform.split.connection.protocol.negotiation.PreProtocolChannel
import com.intellij.platform.split.connection.protocol.negotiation.PreProtocolMessage
import com.intellij.platform.split.connection.protocol.negotiation.WireNegotiator
import com.intellij.platform.split.protocol.IjLightNegotiation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.unattendedHost.CodeWithMeUnattendedHostBundle
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * The host side wire negotiator for light host mode. It sends the client the open projects, the plugins and the plugin
 * policy, reads the client's hello with its flags, project and plugin requests, and then either replies that the host is
 * ready or announces a restart of the host and terminates the wire.
 */
internal class IjLightServerNegotiator(
  private val wireLifetime: Lifetime,
  private val heartbeatInterval: Duration = 15.seconds,
  private val restartAckTimeout: Duration = 10.seconds,
) : WireNegotiator {

  /**
   * Always throws IllegalStateException through error, because only the server role is supported.
   */
  override suspend fun negotiateAsClient(channel: PreProtocolChannel) {
    error("This negotiator only runs on the host side")
  }

  override suspend fun onPeerWithoutNegotiation() {
    // A peer that skips negotiation: leave light host mode.
    service<BackendIjLightService>().dropLightHostMode()
  }

  override suspend fun onVersionMismatch(peerVersion: Int) {
    logger.warn("The client offered negotiation version <$peerVersion>, which this host does not speak")
    service<BackendIjLightService>().dropLightHostMode()
  }

  /**
   * The steps run in a fixed order. The serverHello must be sent before receive, because the
   * client's hello is taken as the next message. Any other message kind aborts with
   * INTERNAL_ERROR, which the peer gets to see.
   */
  override suspend fun negotiateAsServer(channel: PreProtocolChannel) {
    val backendService = service<BackendIjLightService>()
    val pluginProvisioning = backendService.pluginProvisioning

    channel.send(PreProtocolMessage("ijLight.serverHello", listOf(
      PreProtocolMessage.Section("projects", IjLightNegotiation.encodeProjects(backendService.declareOpenProjects())),
      PreProtocolMessage.Section("plugins", IjLightNegotiation.encodePlugins(pluginProvisioning.describePlugins())),
      PreProtocolMessage.Section("pluginPolicy", IjLightNegotiation.encodePluginPolicy(pluginProvisioning.policy())),
    )))

    val clientHello = channel.receive()
    if (clientHello.kind != "ijLight.clientHello") {
      throw PeerVisibleErrorCode(WireConnectStatus.INTERNAL_ERROR,
                                 CodeWithMeUnattendedHostBundle.message("ij.light.connection.expected.client.message",
                                                                        "ijLight.clientHello", clientHello.kind))
    }
    // Missing sections fall back to defaults: no flags gives 0 and no projects gives an empty
    // list. pluginRequests is different and stays null when its section is absent, rather than
    // becoming empty.
    val flags = clientHello.sectionOrNull("flags")?.let(IjLightNegotiation::decodeFlags) ?: 0
    val declaredProjects = clientHello.sectionOrNull("projects")
      ?.let(IjLightNegotiation::decodeProjects) ?: emptyList()
    val pluginRequests = clientHello.sectionOrNull("pluginRequests")?.let(IjLightNegotiation::decodePluginRequests)
    val progressSender = ChannelProgressSender(channel)
    // coroutineScope returns only after every child started in this scope has finished. So the
    // reply below is sent only once all such work, including progress sending, is done.
    val outcome = coroutineScope {
      negotiationOutcome(backendService, this, flags, declaredProjects, pluginRequests, progressSender)
    }

    when (outcome) {
      is IjLightClientHelloOutcome.Ready -> {
        channel.send(PreProtocolMessage("ijLight.hostReady", listOf(
          PreProtocolMessage.Section("results", IjLightNegotiation.encodeResults(outcome.projectResults)),
          PreProtocolMessage.Section("pluginResults", IjLightNegotiation.encodePluginResults(outcome.pluginResults)),
        )))
      }
      is IjLightClientHelloOutcome.Restarting -> {
        announceRestart(channel, outcome, backendService)
      }
    }
  }

  private suspend fun announceRestart(channel: PreProtocolChannel,
                                      outcome: IjLightClientHelloOutcome.Restarting,
                                      service: BackendIjLightService) {
    channel.send(PreProtocolMessage("ijLight.hostRestarting", listOf(
      PreProtocolMessage.Section("text", IjLightNegotiation.encodeText(outcome.reason)),
      PreProtocolMessage.Section("pluginResults", IjLightNegotiation.encodePluginResults(outcome.pluginResults)),
    )))

    // Wait a bounded time for the client to acknowledge the restart; restart either way.
    val ack = withTimeoutOrNull(restartAckTimeout) { awaitAcknowledgement(channel) }
    // A null kind means withTimeoutOrNull hit restartAckTimeout, or that no message was returned.
    // Every branch only logs, and then the restart proceeds.
    when (ack?.kind) {
      "ijLight.restartAcknowledged" -> logger.info("The client acknowledged the host restart")
      null -> logger.warn("The client did not acknowledge the host restart within $restartAckTimeout; restarting anyway")
      else -> logger.warn("The client answered the restart announcement with ${ack.kind}; restarting anyway")
    }
    service.scheduleHostRestart(outcome.reason)
    // The restart is scheduled before this throw. The FORCE_TERMINATE_WIRE error then carries the
    // reason to the peer and ends the negotiation instead of a normal return.
    throw PeerVisibleErrorCode(WireConnectStatus.FORCE_TERMINATE_WIRE, outcome.reason)
  }

  private class ChannelProgressSender(private val channel: PreProtocolChannel) : ProgressSender {
    /**
     * Serialises writes to the channel from concurrent progress callers. It also keeps lastSection
     * matching the text that was last sent, because the store and the send happen under one lock.
     */
    private val mutex = Mutex()
    /**
     * Starts as the preparing text, so repeatLast has something to resend even before any send
     * call.
     */
    private var lastSection: String = CodeWithMeUnattendedHostBundle.message("ij.light.plugins.progress.preparing")

    override suspend fun send(text: String) {
      mutex.withLock {
        lastSection = text
        sendProgress(text)
      }
    }

    /**
     * Resends the stored text without changing it, under the same lock as send, so it cannot
     * interleave with a new progress update.
     */
    suspend fun repeatLast() {
      mutex.withLock {
        sendProgress(lastSection)
      }
    }

    override suspend fun sendPluginsProvisioned() {
      mutex.withLock {
        channel.send(PreProtocolMessage("ijLight.pluginsProvisioned"))
      }
    }

    private suspend fun sendProgress(text: String) {
      channel.send(PreProtocolMessage("ijLight.progress", listOf(
        PreProtocolMessage.Section("text", IjLightNegotiation.encodeText(text)),
      )))
    }
  }
}
