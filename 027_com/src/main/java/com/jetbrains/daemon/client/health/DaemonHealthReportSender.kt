/*
 * Queues health reports and uploads them one at a time in first-in-first-out order. A report stays
 * at the head until the server accepts it or rejects it for good. A plain lock guards the deque so
 * any thread can enqueue, and a coroutine mutex lets only one upload pass run at a time.
 */
package com.jetbrains.daemon.client.health

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.warn
import com.jetbrains.daemon.client.health.model.DaemonHealthReport
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.collections.ArrayDeque

internal class DaemonHealthReportSender(private val logger: Logger, private val transport: DaemonHealthHttpTransport) {
    private val reportsLock = Any()
    private val pendingReports = ArrayDeque<DaemonHealthReport>()
    private val sendMutex = Mutex()

    fun enqueue(reports: List<DaemonHealthReport>) {
        if (reports.isEmpty()) {
            return
        }
        synchronized(reportsLock) {
            pendingReports.addAll(reports)
        }
    }

    suspend fun sendPending() {
        sendMutex.withLock {
            while (true) {
                // Peeking rather than removing keeps the report queued if the upload has to be
                // retried later.
                val report = peek() ?: return
                val status = transport.send(report)
                when {
                    status?.isSuccess() == true -> removeHead()
                    // With no status returned, the pass stops and the same report is tried first
                    // on the next call.
                    status == null -> return
                    // A 408, a 429 or any 5xx status, such as 503, ends the pass and leaves the
                    // head in place for a later retry.
                    status.isRetryableFailure() -> {
                        logger.warn("Daemon health report upload received a retryable HTTP status: ${status.value}")
                        return
                    }

                    else -> {
                        // Other failures, such as 404, drop the report so it cannot block the ones
                        // behind it.
                        logger.warn("Daemon health report upload dropped a permanent HTTP status: ${status.value}")
                        removeHead()
                    }
                }
            }
        }
    }

    private fun peek(): DaemonHealthReport? = synchronized(reportsLock) {
        pendingReports.firstOrNull()
    }

    private fun removeHead(): DaemonHealthReport = synchronized(reportsLock) {
        pendingReports.removeFirst()
    }

    private fun HttpStatusCode.isRetryableFailure(): Boolean =
        this == HttpStatusCode.RequestTimeout ||
        this == HttpStatusCode.TooManyRequests ||
        value in 500..599
}
