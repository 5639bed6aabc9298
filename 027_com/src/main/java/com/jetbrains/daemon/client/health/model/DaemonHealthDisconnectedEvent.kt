/*
 * Serializable disconnected counterpart of the connected event, carrying uptime instead of
 * downtime and no attempt count.
 */
package com.jetbrains.daemon.client.health.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The name "disconnected" selects this class when a DaemonHealthEvent is decoded polymorphically.
 */
@Serializable
@SerialName("disconnected")
data class DaemonHealthDisconnectedEvent(
    @SerialName("timestamp_ms") val timestampMs: Long,
    val iteration: Int,
    @SerialName("iteration_id") val iterationId: String,
    @SerialName("uptime_ms") val uptimeMs: Long,
    @SerialName("daemon_version") val daemonVersion: String,
) : DaemonHealthEvent
