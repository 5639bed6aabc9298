package com.jetbrains.daemon.client.main.impl

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class DaemonClientConfig {

    /**
     * Minimal delay between launch retry attempts.
     */
    val minLaunchRetryDelay: Duration = 1.seconds

    /**
     * Maximal delay between launch retry attempts.
     */
    val maxLaunchRetryDelay: Duration = 1.minutes

    /**
     * How many successive attempt the [minLaunchRetryDelay] is used for.
     */
    val minLaunchRetryDelayAttempts: Int = 10

    /**
     * Attempt number from which the [maxLaunchRetryDelay] is used.
     */
    val maxLaunchRetryDelayAttempts: Int = 50

    /**
     * How often to ping daemon instances to check they are still alive
     */
    val pingDelay: Duration = 5.seconds

    val maxConnections: Int = 1000

    val maxConnectionsPerDaemonSocket: Int = 100

    /**
     * Calculates launch retry delay for a given [attempt].
     */
    fun launchRetryDelay(attempt: Int): Duration {
        // Attempts are 1-based. Zero or negative values throw IllegalArgumentException.
        require(attempt > 0) { "Unexpected attempt number $attempt" }

        return when {
            // Attempts 1 through 10 all wait the minimal 1s.
            attempt <= minLaunchRetryDelayAttempts -> minLaunchRetryDelay
            // Attempts 11 through 49 rise linearly. For example, attempt 30 gives (30-10)/40 =
            // 0.5, so 1s + 59s * 0.5 = 30.5s. From attempt 50 on, the delay stays at 1 minute.
            attempt < maxLaunchRetryDelayAttempts -> {
                // Linear rise from the minimal to the maximal delay
                val totalRise = maxLaunchRetryDelay - minLaunchRetryDelay
                val currentPortionOfTotalRise = (attempt - minLaunchRetryDelayAttempts).toDouble() /
                        (maxLaunchRetryDelayAttempts - minLaunchRetryDelayAttempts).toDouble()
                minLaunchRetryDelay + (totalRise * currentPortionOfTotalRise)
            }

            else -> maxLaunchRetryDelay
        }
    }
}
