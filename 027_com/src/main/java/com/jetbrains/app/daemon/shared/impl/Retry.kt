package com.jetbrains.app.daemon.shared.impl

import com.jetbrains.app.logger.Logger
import com.jetbrains.app.logger.debug
import kotlin.time.Duration
import kotlinx.coroutines.delay

/**
 * Calls [block] with attempt numbers 1, 2, ... until it returns a value, waiting [delay] of the
 * failed attempt between two calls.
 */
suspend fun <T : Any> retry(logger: Logger, delay: (attempt: Int) -> Duration, block: suspend (attempt: Int) -> T?): RetriedValue<T> {
  var attempt = 1
  while (true) {
    val value = block(attempt)
    if (value != null) return RetriedValue(value, attempt)
    val wait = delay(attempt)
    logger.debug("Attempt $attempt failed, retrying in $wait")
    delay(wait)
    attempt++
  }
}
