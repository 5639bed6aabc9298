package com.jetbrains.daemon.client

/**
 * Whether the [DaemonClient.apiHttpClient] within the [DaemonClient] lifecycle can currently
 * reach the HTTP API of a live daemon.
 */
sealed interface DaemonConnectionState {
    data object Disconnected : DaemonConnectionState
    /**
     * Connected carries the daemon's reported version, while Disconnected is one shared instance
     * with no data.
     */
    interface Connected : DaemonConnectionState {
        /** The daemon's own version. */
        val version: String
    }
}
