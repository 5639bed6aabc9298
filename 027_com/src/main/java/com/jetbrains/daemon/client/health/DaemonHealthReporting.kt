/*
 * Builds a health reporter by wiring together an HTTP transport, a queued sender and a machine id
 * stored under the data directory. The HTTP client is passed as a factory, so the transport
 * decides when to create it.
 */
package com.jetbrains.daemon.client.health

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.tag
import com.jetbrains.app.network.http.userAgentString
import io.ktor.client.HttpClient
import java.nio.file.Path

fun daemonHealthReporter(
    logger: Logger = Logger.tag("DaemonHealth"),
    clientAppName: String,
    clientAppVersion: String,
    httpClient: () -> HttpClient,
    dataDirectory: Path,
): DaemonHealthReporter {
    // The name and version are joined as "App / 1.2" before being passed on.
    val userAgent = userAgentString("$clientAppName / $clientAppVersion")
    val uploader = DaemonHealthHttpTransport(
        logger = logger,
        userAgent = userAgent,
        createHttpClient = httpClient,
    )
    val sender = DaemonHealthReportSender(logger = logger, transport = uploader)
    val machineId = DaemonHealthMachineId(dataDirectory = dataDirectory)
    return DaemonHealthEventReporter(machineIdProvider = machineId, sender = sender)
}
