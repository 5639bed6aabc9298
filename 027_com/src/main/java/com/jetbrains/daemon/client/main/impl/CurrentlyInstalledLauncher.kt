/*
 * Wraps tryLaunchCurrentlyInstalled, passing only a debug prefix and returning its connection
 * result.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.daemon.client.main.DaemonConnectionResult

private suspend fun DaemonClientImpl.launchCurrentlyInstalledTimed(debugPrefix: String): DaemonConnectionResult =
  tryLaunchCurrentlyInstalled(
    debugPrefix = debugPrefix,
  )
