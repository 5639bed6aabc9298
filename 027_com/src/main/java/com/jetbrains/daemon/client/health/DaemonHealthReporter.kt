package com.jetbrains.daemon.client.health

import com.jetbrains.daemon.client.main.DaemonEventReporter

/**
 * Adds to the event reporter a suspending reporting loop that never returns normally.
 */
interface DaemonHealthReporter : DaemonEventReporter {
    suspend fun reportPeriodically(): Nothing
}
