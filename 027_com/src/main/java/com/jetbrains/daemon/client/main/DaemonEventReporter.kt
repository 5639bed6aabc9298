/*
 * Defines callbacks that observe the client's lifecycle: startup, each connection attempt,
 * connecting and disconnecting. Every method has an empty default body, so implementers override
 * only the events they care about.
 */
package com.jetbrains.daemon.client.main

import kotlin.time.Duration
import kotlin.uuid.Uuid

public interface DaemonEventReporter {
    public fun onDaemonClientStarted(
        requiredVersion: String,
    ) {}

    public fun reportConnectionAttempt(
        iteration: Int,
        iterationId: Uuid,
        attempt: Int,
        source: LaunchSource,
        subAttempt: Int,
        beforeAttemptDuration: Duration,
        attemptDuration: Duration,
        elapsedSinceIterationStart: Duration,
        result: DaemonConnectionResult,
    ) {}

    public fun reportConnected(
        iteration: Int,
        iterationId: Uuid,
        downtime: Duration,
        attempts: Int,
        connectedTo: DaemonProcessInfo,
    ) {}

    public fun reportDisconnected(
        iteration: Int,
        iterationId: Uuid,
        uptime: Duration,
        disconnectedFrom: DaemonProcessInfo,
    ) {}

    /**
     * Tells which daemon copy an attempt launched: the currently installed one or the bundled one.
     */
    public enum class LaunchSource {
        CURRENT_INSTALLED,
        BUNDLED,
    }
}
