package com.jetbrains.daemon.client

import io.ktor.client.HttpClient
import java.io.IOException
import kotlinx.coroutines.flow.StateFlow

/**
 * Lifecycle contract for any state-changing operation exposed by the daemon.
 *
 * A daemon client owns a local daemon and an authenticated HTTP client that can reach it.
 * [connectionState] reports whether that HTTP client can reach the daemon;
 * [awaitConnected] blocks until connected or permanently disconnected;
 * [apiHttpClient] exposes the shared, authenticated HTTP client for sending requests to the daemon directly;
 * [close] tears down the daemon and the HTTP client. Callers should use `.use { }`
 * or an equivalent to release resources as soon as the operation completes.
 */
interface DaemonClient : AutoCloseable {
    /**
     * awaitConnected also returns on Disconnected, so callers must check this value before
     * touching the daemon.
     */
    val connectionState: StateFlow<DaemonConnectionState>
    /**
     * Owned by this client and closed by close(); it cannot be used afterwards, nor before
     * awaitConnected returns.
     */
    val apiHttpClient: HttpClient

    /**
     * Blocks until [connectionState] becomes [DaemonConnectionState.Connected]
     * or [DaemonConnectionState.Disconnected].
     *
     * Must not access the daemon until this method returns.
     */
    suspend fun awaitConnected()

    /**
     * Shuts down the local daemon and closes the HTTP client.
     */
    @Throws(IOException::class)
    override fun close()
}
