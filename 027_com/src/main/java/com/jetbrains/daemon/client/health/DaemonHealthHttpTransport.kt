/*
 * Uploads one health report as a JSON POST to the health endpoint of the update host and returns
 * the response status, or null if the request times out or throws. Each call creates a fresh
 * HttpClient from the factory and closes it afterwards. The host is fixed when the class is
 * loaded.
 */
package com.jetbrains.daemon.client.health

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.warn
import com.jetbrains.daemon.client.health.model.DaemonHealthReport
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.userAgent
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout

const val DEFAULT_JETBRAINS_DAEMON_UPDATE_HOST = "https://update-host.example"

// The system property, then the environment variable, override the default update host.
val daemonUpdateHost: String =
    System.getProperty("jetbrains.daemon.update.host") ?: System.getenv("JETBRAINS_DAEMON_UPDATE_HOST") ?: DEFAULT_JETBRAINS_DAEMON_UPDATE_HOST

const val DAEMON_HEALTH_ENDPOINT = "/userland/api/v1/daemon_health"

class DaemonHealthHttpTransport(
    private val logger: Logger,
    private val userAgent: String,
    private val createHttpClient: () -> HttpClient,
    host: String = daemonUpdateHost,
) {
    /**
     * The host is concatenated as-is, so it must include the scheme, and a trailing slash would
     * produce a double slash.
     */
    private val endpoint: String = "$host$DAEMON_HEALTH_ENDPOINT"

    /**
     * The status is returned as received; this method does not check it for success.
     */
    suspend fun send(report: DaemonHealthReport): HttpStatusCode? {
        return try {
            // The 30-second limit covers creating the client, sending, reading the status and
            // closing.
            withTimeout(REQUEST_TIMEOUT) {
                createHttpClient().use { httpClient ->
                    httpClient.post(endpoint) {
                        contentType(ContentType.Application.Json)
                        userAgent(userAgent)
                        setBody(DaemonHealthCodec.encode(report))
                    }.status
                }
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException; ensureActive rethrows if
            // the caller itself was cancelled, so only this local timeout becomes null.
            currentCoroutineContext().ensureActive()
            logger.warn("Daemon health report upload timed out")
            null
        } catch (e: Exception) {
            // CancellationException is an Exception, so without this check a cancellation of the
            // caller would be swallowed and turned into null.
            currentCoroutineContext().ensureActive()
            logger.warn("Daemon health report upload failed due to a network error")
            null
        }
    }

    private companion object {
        val REQUEST_TIMEOUT = 30.toDuration(DurationUnit.SECONDS)
    }
}
