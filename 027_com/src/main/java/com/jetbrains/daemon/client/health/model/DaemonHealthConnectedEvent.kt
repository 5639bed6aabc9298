/*
 * Serializable connected event for daemon health, carrying the timestamp, iteration, downtime,
 * attempt count and daemon version, with snake_case JSON keys.
 */
package com.jetbrains.daemon.client.health.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When encoded polymorphically as DaemonHealthEvent, "connected" becomes the type discriminator
 * value.
 */
@Serializable
@SerialName("connected")
data class DaemonHealthConnectedEvent(
    @SerialName("timestamp_ms") val timestampMs: Long,
    val iteration: Int,
    @SerialName("iteration_id") val iterationId: String,
    @SerialName("downtime_ms") val downtimeMs: Long,
    val attempts: Int,
    @SerialName("daemon_version") val daemonVersion: String,
) : DaemonHealthEvent
