/*
 * Produces retry delays that double from a base with each consecutive retry, capped at a default
 * duration; a reset zeroes the counter and returns the default.
 */
package com.jetbrains.fus.reporting.defaults.retry

import kotlin.math.pow
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet

class Retrier(private val defaultDuration: Duration, private val backoffBaseMs: Int = 1000 /* 1 second */) {
  private val retryCount = MutableStateFlow(0L)

  init {
    // Keeps the cap at or above the first backoff step.
    require(defaultDuration.inWholeMilliseconds >= backoffBaseMs)
  }

  private fun calculateExponentialBackoffDuration(count: Long): Duration {
    // backoff schedule:
    // 2 ^ 0 * backoff, 2 ^ 1 * backoff, 2 ^ 2 * backoff, 2 ^ 3 * backoff, ..., capped at defaultDuration
    return minOf((backoffBaseMs * 2.0.pow((count - 1).toDouble())).milliseconds, defaultDuration)
  }

  fun retryAndGetDelay(): Duration {
    // The increment is atomic, and the first retry yields count 1, so its delay is 2^0 times the
    // base.
    val count = retryCount.updateAndGet { it + 1L }
    return calculateExponentialBackoffDuration(count)
  }

  fun resetAndGetDelay(): Duration {
    retryCount.value = 0L
    return defaultDuration
  }
}
