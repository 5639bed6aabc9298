/*
 * Declares suspending calls for the daemon's system endpoints: app discovery, reading and
 * replacing logger levels, and querying status.
 */
package com.jetbrains.app.daemon.endpoints.system.client

import com.jetbrains.app.daemon.endpoints.system.shared.model.JetBrainsAppDiscoveryRequest
import com.jetbrains.app.daemon.endpoints.system.shared.model.LoggerLevels
import com.jetbrains.app.daemon.endpoints.system.shared.model.StatusResponse

interface DaemonSystemApi {
    suspend fun appDiscover(request: JetBrainsAppDiscoveryRequest)

    suspend fun getLoggerLevels(): LoggerLevels

    /**
     * It takes the same LoggerLevels type that getLoggerLevels returns, so a value that was read
     * can be changed and sent back.
     */
    suspend fun setLoggerLevels(request: LoggerLevels)

    suspend fun status(): StatusResponse
}
