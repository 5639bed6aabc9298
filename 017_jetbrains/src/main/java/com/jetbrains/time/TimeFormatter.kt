/*
 * Renders a Duration as HH:mm:ss through the shared GMT formatter.
 */
package com.jetbrains.time

import java.time.Duration
import java.time.Instant

fun Duration.toFormattedString(): String? {
    // Whole days wrap away: 90061 seconds prints 01:01:01.
    return Time.classicFormatter.format(Instant.EPOCH.plus(this))
}
