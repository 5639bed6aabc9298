// Stand-in for the IDE host: finding the desktop helper daemon (none is discovered here: no request is sent, no daemon comes)
package com.intellij.platform.daemon.client

import com.jetbrains.daemon.client.DaemonClient
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class DaemonDiscoveryService {
  val discoveryRequestSent: Flow<Unit> = emptyFlow()

  companion object {
    private val instance = DaemonDiscoveryService()

    @JvmStatic
    fun getInstance(): DaemonDiscoveryService = instance
  }
}

object DaemonProvider {
  suspend fun await(): DaemonClient = awaitCancellation()
}
