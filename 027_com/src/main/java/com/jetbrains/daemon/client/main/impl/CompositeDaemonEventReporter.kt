/*
 * Delivers each daemon client event to every reporter in a fixed list, one reporter after another,
 * passing the arguments through unchanged. The four event methods share one pattern: loop over the
 * reporters, call the matching method, and if it throws an Exception, log a warning naming the
 * reporter's class and move on to the next one. The only shared state is the list and the logger,
 * neither changed after construction, and the constructor rejects lists with fewer than two
 * reporters.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.warn
import com.jetbrains.daemon.client.main.DaemonConnectionResult
import com.jetbrains.daemon.client.main.DaemonEventReporter
import com.jetbrains.daemon.client.main.DaemonProcessInfo
import kotlin.time.Duration
import kotlin.uuid.Uuid

/**
 * [DaemonEventReporter] that multiplexes event reporting across multiple underlying reporters.
 * All provided reporters will be reported to sequentially in the order they appear in the list.
 */
internal class CompositeDaemonEventReporter(
    private val reporters: List<DaemonEventReporter>,
    private val logger: Logger
) : DaemonEventReporter {

    init {
        // Throws IllegalArgumentException for an empty or single-element list; for one reporter
        // the message ends with "got 1".
        reporters.size.also { require(it > 1) { "At least 2 reporters must be provided, got $it" } }
    }

    override fun onDaemonClientStarted(requiredVersion: String) {
        reporters.forEach { reporter ->
            try {
                reporter.onDaemonClientStarted(requiredVersion)
            } catch (e: Exception) {
                // Only Exception is caught, so an Error thrown by a reporter escapes and the
                // reporters after it are not called.
                logger.warn("Reporter ${reporter::class.java.simpleName} failed to report client start", e)
            }
        }
    }

    override fun reportConnectionAttempt(
        iteration: Int,
        iterationId: Uuid,
        attempt: Int,
        source: DaemonEventReporter.LaunchSource,
        subAttempt: Int,
        beforeAttemptDuration: Duration,
        attemptDuration: Duration,
        elapsedSinceIterationStart: Duration,
        result: DaemonConnectionResult
    ) {
        reporters.forEach { reporter ->
            try {
                // All nine arguments reach each reporter unchanged and in the same order.
                reporter.reportConnectionAttempt(
                    iteration, iterationId, attempt, source, subAttempt,
                    beforeAttemptDuration, attemptDuration, elapsedSinceIterationStart, result
                )
            } catch (e: Exception) {
                logger.warn("Reporter ${reporter::class.java.simpleName} failed to report connection attempt", e)
            }
        }
    }

    override fun reportConnected(
        iteration: Int,
        iterationId: Uuid,
        downtime: Duration,
        attempts: Int,
        connectedTo: DaemonProcessInfo
    ) {
        reporters.forEach { reporter ->
            try {
                // Every reporter receives the same connectedTo instance.
                reporter.reportConnected(iteration, iterationId, downtime, attempts, connectedTo)
            } catch (e: Exception) {
                logger.warn("Reporter ${reporter::class.java.simpleName} failed to report connected", e)
            }
        }
    }

    override fun reportDisconnected(
        iteration: Int,
        iterationId: Uuid,
        uptime: Duration,
        disconnectedFrom: DaemonProcessInfo
    ) {
        reporters.forEach { reporter ->
            try {
                reporter.reportDisconnected(iteration, iterationId, uptime, disconnectedFrom)
            } catch (e: Exception) {
                logger.warn("Reporter ${reporter::class.java.simpleName} failed to report disconnected", e)
            }
        }
    }
}
