package com.jetbrains.rdserver.startup

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.protocol.PerClientProtocolExtListenerManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * What a controlling client's session runs with: the manager of its protocol extension listeners.
 */
internal class BackendCwmClientOptions(val extListenerManager: PerClientProtocolExtListenerManager)

internal fun obtainBackendCwmClientOptions(): (PersistentCwmConnectionController) -> BackendCwmClientOptions =
  { BackendCwmClientOptions(PerClientProtocolExtListenerManager()) }

/**
 * Runs a controlling client's session: its application session is registered and announced, then each open project gets its
 * project session; returns when the session ends.
 */
internal suspend fun launchCoroutineWithBackendCwmFlowControl(options: BackendCwmClientOptions, controller: PersistentCwmConnectionController) {
  val lifetime = controller.sessionLifetime
  val appSession = controller.appSession
  val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(RemoteClientSessionListener.TOPIC)

  ApplicationManager.getApplication().service<ClientSessionsManager>().registerSession(lifetime.createNestedDisposable("RemoteAppSession-${appSession.clientId}"), appSession)
  publisher.beforeAppSessionInitialized(lifetime, appSession)
  publisher.appSessionInitialized(lifetime, appSession)

  controller.manager.handleProjectSessions(appSession, lifetime, controller.wire, controller.protocol, options.extListenerManager)

  suspendCancellableCoroutine { continuation -> lifetime.onTermination { if (continuation.isActive) continuation.resume(Unit) } }
}
