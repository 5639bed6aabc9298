/*
 * Data class pairing a connection result with its comparable finish time mark, compared by value.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.daemon.client.main.DaemonConnectionResult
import kotlin.time.ComparableTimeMark

internal data class ConnectionResultWithTime (val result: DaemonConnectionResult, val finishedAt: ComparableTimeMark)
