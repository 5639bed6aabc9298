/*
 * When the process runs as a remote development host, a coroutine on the service scope sends the
 * current direct join link and this process's id to the daemon each time a discovery request is
 * sent or the token is updated. Nothing is sent while no direct link exists.
 */
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.idea.AppMode
import com.intellij.openapi.components.Service
import com.intellij.platform.daemon.client.DaemonDiscoveryService
import com.intellij.platform.daemon.client.DaemonProvider
import com.jetbrains.app.daemon.endpoints.intellij.client.daemonIntellijApi
import com.jetbrains.app.daemon.endpoints.intellij.shared.model.IntellijRemDevJoinLinkRequest
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedHostTokenService
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Forwards the IDE's Join Link to the daemon whenever a daemon discovery request is sent or the token is updated.
 */
@Service
class UnattendedHostDaemonLinkReporter(scope: CoroutineScope) {
  init {
    // In any other app mode the service only exists and never reports.
    if (AppMode.isRemoteDevHost()) {
      provideJoinLinks(scope)
    }
  }

  private fun provideJoinLinks(scope: CoroutineScope) {
    scope.launch {
      val daemonDiscovery = DaemonDiscoveryService.getInstance()
      val tokenService = UnattendedHostTokenService.getInstance()
      val ideaPid = ProcessHandle.current().pid()

      // combine fires only after both flows have emitted at least once, then on each later
      // emission of either; the values are ignored, so only the timing matters.
      daemonDiscovery.discoveryRequestSent.combine(tokenService.tokenUpdatedFlow) { _, _ -> }.collect {
        // nothing to report while there is no direct link
        val token = UnattendedModeManagerImpl.getInstance().remoteDevDirectLink() ?: return@collect

        // This suspends until a daemon is available, so a report can wait here.
        val daemon = DaemonProvider.await()
        val daemonApi = daemon.daemonIntellijApi()

        val request = IntellijRemDevJoinLinkRequest {
          link = token
          pid = ideaPid
        }

        daemonApi.updateJoinLink(request)
      }
    }
  }
}
