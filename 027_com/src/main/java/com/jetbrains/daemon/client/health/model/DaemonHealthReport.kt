/*
 * Holds one daemon client health report as JSON with snake_case keys: session timing, platform,
 * required and current daemon versions, connection state and events. Construction fails unless
 * schema equals the v1 constant.
 */
package com.jetbrains.daemon.client.health.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DaemonHealthReport(
    val schema: String = DAEMON_HEALTH_SCHEMA,
    @SerialName("report_id") val reportId: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("machine_id") val machineId: String?,
    @SerialName("started_at_ms") val startedAtMs: Long,
    @SerialName("ended_at_ms") val endedAtMs: Long,
    val os: String,
    val architecture: String,
    @SerialName("required_daemon_version") val requiredDaemonVersion: String,
    val connected: Boolean,
    @SerialName("current_daemon_version") val currentDaemonVersion: String?,
    val events: List<DaemonHealthEvent>,
) {
    init {
        // Since schema defaults to the constant, only a differing passed or decoded value throws
        // IllegalArgumentException.
        require(schema == DAEMON_HEALTH_SCHEMA) { "Unsupported daemon health schema: $schema" }
    }
}
