package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.split.connection.base.SelfSignedCertificate
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.IPasswordAuthHandler
import com.intellij.platform.split.connection.protocol.wire.SessionTokenHandler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.connection.ClientAcceptState
import com.jetbrains.rdserver.connection.remoteDevHostCertificate
import com.jetbrains.rdserver.startup.RdServerConnectionManager
import com.jetbrains.rdserver.startup.SecureClientData
import java.util.concurrent.CompletableFuture

/**
 * The unattended host's connections: every client controls the host, and is let in by [UnattendedModeManagerImpl]'s rules (a
 * valid join token, a client that used one before, or no-token mode) without asking anyone; the projects it attaches are
 * published to each client until they close. No password and no session token are asked for.
 */
class UnattendedHostConnectionManagerImpl(lifetime: Lifetime) : RdServerConnectionManager(
  lifetime,
  lazy { remoteDevHostCertificate.value as SelfSignedCertificate.SelfSignedCertificateData },
  true,
) {
  fun attachProject(project: Project) {
    if (projects.add(project)) {
      Disposer.register(project) { projects.remove(project) }
    }
  }

  override fun isSessionAccepted(sessionId: String?): Boolean = true

  override fun askForConfirmationIfNeeded(id: String, clientData: SecureClientData, wire: ICodeWithMeWire, futureToComplete: CompletableFuture<ClientAcceptState>) {
    futureToComplete.complete(UnattendedModeManagerImpl.getInstance().shouldAutomaticallyAcceptController(clientData))
  }

  override fun createPasswordHandler(): IPasswordAuthHandler? = null

  override fun isController(clientData: SecureClientData): Boolean = true

  /** A controller that comes back takes its stored wire again; nothing else becomes obsolete. */
  override fun terminateObsoleteConnections(clientId: ClientId) {}

  override fun createSessionTokenHandler(): SessionTokenHandler? = null
}
