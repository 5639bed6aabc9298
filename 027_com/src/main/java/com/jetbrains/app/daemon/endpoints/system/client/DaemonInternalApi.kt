/*
 * Declares the suspending client calls for the daemon's internal endpoints; only sshAskpass
 * returns a value (a String), and the other two return nothing.
 */
package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.endpoints.system.shared.model.HandleUriRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.ShutdownRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.SshAskpassRequest

interface DaemonInternalApi {
    suspend fun handleUri(request: HandleUriRequest)

    suspend fun shutdown(request: ShutdownRequest)

    suspend fun sshAskpass(request: SshAskpassRequest): String
}
