/*
 * Turns daemon connection callbacks into timestamped events and batches them into periodic health
 * reports. Each callback appends one event to a shared list. The endless loop in
 * reportPeriodically repeatedly takes a snapshot of that list, together with session, machine,
 * platform and version data, enqueues it on the sender, sends what is pending and then waits. All
 * mutable state is read and written only inside synchronized(lock), because callbacks and the
 * reporting loop can run concurrently.
 */
package com.jetbrains.daemon.client.health

import com.jetbrains.app.os.CpuArch
import com.jetbrains.app.os.Os
import com.jetbrains.daemon.client.health.model.DaemonHealthAttemptResult
import com.jetbrains.daemon.client.health.model.DaemonHealthConnectedEvent
import com.jetbrains.daemon.client.health.model.DaemonHealthConnectionAttemptEvent
import com.jetbrains.daemon.client.health.model.DaemonHealthDisconnectedEvent
import com.jetbrains.daemon.client.health.model.DaemonHealthEvent
import com.jetbrains.daemon.client.health.model.DaemonHealthReport
import com.jetbrains.daemon.client.main.DaemonConnectionResult
import com.jetbrains.daemon.client.main.DaemonEventReporter
import com.jetbrains.daemon.client.main.DaemonProcessInfo
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay

/**
 * Time to wait between reports; the first report is built and sent as soon as reportPeriodically
 * starts, before any wait.
 */
internal val REPORTING_INTERVAL: Duration = 1.toDuration(DurationUnit.HOURS)

/**
 * Collects the client's connection events and, at start and then every [REPORTING_INTERVAL], puts
 * the events since the previous report into one [DaemonHealthReport] and sends the queue.
 */
internal class DaemonHealthEventReporter(
    private val machineIdProvider: DaemonHealthMachineId,
    private val sender: DaemonHealthReportSender,
) : DaemonHealthReporter {
    // Guards events, requiredVersion, reportStartedAtMs and currentDaemonVersion.
    private val lock = Any()
    // Generated once per reporter, so every report from this instance shares it, while reportId is
    // new for each report.
    private val sessionId = Uuid.random().toString()
    private val events = mutableListOf<DaemonHealthEvent>()
    // Keeps its initial value until onDaemonClientStarted runs; a report taken before then carries
    // it unchanged.
    private var requiredVersion = ""
    // Start of the current report window; takeReport moves it to the end time of the report it
    // just built, so there are no gaps between windows.
    private var reportStartedAtMs = System.currentTimeMillis()
    // Non-null only after a connected callback and before the next disconnected callback;
    // takeReport derives the connected flag from it.
    private var currentDaemonVersion: String? = null

    override fun onDaemonClientStarted(requiredVersion: String) {
        synchronized(lock) { this.requiredVersion = requiredVersion }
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
        result: DaemonConnectionResult,
    ) {
        // Maps the result subtype to an attempt kind, exit code and version; for example,
        // NonZeroExitCode gives NON_ZERO_EXIT with its launch exit code and best-effort version.
        // Failure has no launch result, so its exit code is null.
        val (kind, exitCode, version) = when (result) {
            is DaemonConnectionResult.Success -> Triple(DaemonHealthAttemptResult.SUCCESS, result.launchResult.exitCode.value, result.version)
            is DaemonConnectionResult.Unresponsive -> Triple(DaemonHealthAttemptResult.UNRESPONSIVE, result.launchResult.exitCode.value, result.version)
            is DaemonConnectionResult.NonZeroExitCode -> Triple(DaemonHealthAttemptResult.NON_ZERO_EXIT, result.launchResult.exitCode.value, result.bestEffortDaemonVersion)
            is DaemonConnectionResult.Failure -> Triple(DaemonHealthAttemptResult.FAILURE, null, result.bestEffortDaemonVersion)
        }
        // The event is built outside the lock, and only the append in add is synchronized;
        // exceptionType is set only for Failure results.
        add(DaemonHealthConnectionAttemptEvent(
            timestampMs = System.currentTimeMillis(),
            iteration = iteration,
            iterationId = iterationId.toString(),
            attempt = attempt,
            subAttempt = subAttempt,
            launchSource = source,
            beforeAttemptDurationMs = beforeAttemptDuration.inWholeMilliseconds,
            attemptDurationMs = attemptDuration.inWholeMilliseconds,
            elapsedSinceIterationStartMs = elapsedSinceIterationStart.inWholeMilliseconds,
            result = kind,
            exitCode = exitCode,
            daemonVersion = version,
            exceptionType = (result as? DaemonConnectionResult.Failure)?.throwable?.let { it::class.java.name },
        ))
    }

    override fun reportConnected(iteration: Int, iterationId: Uuid, downtime: Duration, attempts: Int, connectedTo: DaemonProcessInfo) {
        // The version is updated in a separate lock section before the event is appended, so a
        // report taken in between shows the new version while the event lands in the next report.
        synchronized(lock) { currentDaemonVersion = connectedTo.version }
        add(DaemonHealthConnectedEvent(System.currentTimeMillis(), iteration, iterationId.toString(), downtime.inWholeMilliseconds, attempts, connectedTo.version))
    }

    override fun reportDisconnected(iteration: Int, iterationId: Uuid, uptime: Duration, disconnectedFrom: DaemonProcessInfo) {
        synchronized(lock) { currentDaemonVersion = null }
        add(DaemonHealthDisconnectedEvent(System.currentTimeMillis(), iteration, iterationId.toString(), uptime.inWholeMilliseconds, disconnectedFrom.version))
    }

    // Never returns normally; it ends only when the coroutine is cancelled during delay or when
    // the sender throws.
    override suspend fun reportPeriodically(): Nothing {
        while (true) {
            sender.enqueue(listOf(takeReport()))
            sender.sendPending()
            delay(REPORTING_INTERVAL)
        }
    }

    private fun add(event: DaemonHealthEvent) {
        synchronized(lock) { events.add(event) }
    }

    // Snapshot and clear happen under one lock, so an event added concurrently ends up in exactly
    // one report. toList copies the list before it is cleared.
    private fun takeReport(): DaemonHealthReport = synchronized(lock) {
        val now = System.currentTimeMillis()
        DaemonHealthReport(
            reportId = Uuid.random().toString(),
            sessionId = sessionId,
            machineId = machineIdProvider.value?.toString(),
            startedAtMs = reportStartedAtMs,
            endedAtMs = now,
            os = Os.current.kernelName,
            architecture = CpuArch.current.archName,
            requiredDaemonVersion = requiredVersion,
            connected = currentDaemonVersion != null,
            currentDaemonVersion = currentDaemonVersion,
            events = events.toList(),
        ).also {
            // Example: with reportStartedAtMs 1000 and now 5000, the report covers 1000 to 5000,
            // and the next window starts at 5000 with an empty list.
            events.clear()
            reportStartedAtMs = now
        }
    }
}
