/*
 * Creates a daemon client in the global coroutine scope and suspends until it connects, so callers
 * only ever receive a connected client. If waiting fails, the client is closed before the error
 * reaches the caller.
 */
package com.jetbrains.daemon.client.main

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.tag
import com.jetbrains.daemon.client.DaemonClient
import com.jetbrains.daemon.client.main.impl.DaemonClientImpl
import kotlinx.coroutines.GlobalScope

public suspend fun daemonClient(
    logger: Logger = Logger.tag("DaemonClient"),
    jvmDebug: Boolean = false,
    eventReporters: List<DaemonEventReporter> = emptyList(),
    extractor: DaemonExtractor,
): DaemonClient {
    val client: DaemonClientImpl = DaemonClientImpl(
        parentScope = GlobalScope,
        logger = logger,
        jvmDebug = jvmDebug,
        eventReporters = eventReporters,
        extractor = extractor,
    )
    // Catching Throwable also covers cancellation, so a cancelled caller still gets the client
    // closed; use adds any failure from close as suppressed to t.
    try {
        client.awaitConnected()
    } catch (t: Throwable) {
        // Close the client if it never got connected, then rethrow
        client.use { throw t }
    }
    return client
}
