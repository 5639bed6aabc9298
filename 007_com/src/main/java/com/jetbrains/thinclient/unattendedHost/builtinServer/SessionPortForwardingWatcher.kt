package com.jetbrains.thinclient.unattendedHost.builtinServer

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.thinclient.unattendedHost.ThinClientUnattendedHostControlHost
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Waits for the first unattended host session and watches its model session for the lifetime.
 */
class SessionPortForwardingWatcher(val lifetime: Lifetime, private val synchronizer: ThinClientBuiltInServerPortSynchronizer) {
  suspend fun watch() {
    ThinClientUnattendedHostControlHost.instance.sessionFlow.filterNotNull().first().let {
      it.model.session.viewNotNull(lifetime, PortSyncSessionHandler(synchronizer))
    }
  }
}
