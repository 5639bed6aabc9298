/*
 * Runs a block endlessly with 1-based attempt numbers, pausing after every attempt, successful or
 * not, for the duration computed from that number.
 */
package com.jetbrains.libraries.ex.coroutines

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

suspend fun retryForever(delayDuration: (Int) -> Duration, onFailure: (Throwable) -> Unit, block: suspend (Int) -> Unit): Nothing {
    var attempt = 0
    while (true) {
        attempt++
        try {
            block(attempt)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            // Rethrows if this coroutine was cancelled, so a failure is not reported after
            // cancellation.
            currentCoroutineContext().ensureActive()
            onFailure(e)
        }
        delay(delayDuration(attempt))
    }
}
