package com.jetbrains.daemon.client.health

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * One hour, that is 3600 seconds, between health reports.
 */
internal val REPORTING_INTERVAL: Duration = 1.toDuration(DurationUnit.HOURS)
