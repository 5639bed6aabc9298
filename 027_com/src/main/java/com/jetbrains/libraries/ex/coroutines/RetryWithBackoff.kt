/*
 * Tries an action up to the given count and returns its first non-null result, or null when every
 * attempt throws or returns null.
 */
package com.jetbrains.libraries.ex.coroutines

import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

suspend inline fun <T> retryWithBackoff(attempts: Int, initialDelay: Duration = 1.seconds, action: (Int) -> T?): T? {
    for (attempt in 0 until attempts) {
        try {
            val result = action(attempt)
            if (result != null) return result
        } catch (_: Exception) {
            currentCoroutineContext().ensureActive()
            // Catch errors and retry
        }

        // Each wait doubles: with a 1 second start, attempts 0, 1 and 2 wait 1, 2 and 4 seconds.
        delay(initialDelay * (2.0.pow(attempt))) // Exponential backoff
    }
    return null
}
