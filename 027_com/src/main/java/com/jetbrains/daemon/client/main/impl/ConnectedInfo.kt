/*
 * Pairs daemon process details with a finish time mark; equality is by identity.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.daemon.client.main.DaemonProcessInfo
import kotlin.time.ComparableTimeMark

internal class ConnectedInfo(val finishedAt: ComparableTimeMark, val processInfo: DaemonProcessInfo)
