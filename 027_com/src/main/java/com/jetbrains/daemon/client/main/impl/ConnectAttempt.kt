/*
 * Runs one connection attempt: it launches the currently installed daemon first and, only if that
 * does not succeed, unpacks and launches the bundled one. The shared time mark carries each step's
 * finish time into the next step and into the next attempt.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.daemon.client.main.DaemonConnectionResult
import kotlin.jvm.internal.Ref
import kotlin.time.ComparableTimeMark

internal suspend fun DaemonClientImpl.connectAttempt(iteration: Iteration, previousAttemptFinishedAt: Ref.ObjectRef<ComparableTimeMark>, attempt: Int): ConnectedInfo? {
  val (currentlyInstalledResult, currentlyInstalledFinishedAt) = tryLaunchCurrentlyInstalled(iteration, attempt, previousAttemptFinishedAt.element)
  if (currentlyInstalledResult is DaemonConnectionResult.Success) {
    return ConnectedInfo(
      finishedAt = currentlyInstalledFinishedAt,
      processInfo = currentlyInstalledResult.processInfo,
    )
  }
  // The shared mark is updated only on failure; on success the finish time is returned inside
  // ConnectedInfo instead.
  previousAttemptFinishedAt.element = currentlyInstalledFinishedAt
  val (bundledResult, bundledFinishedAt) = tryUnpackAndLaunchBundled(iteration, attempt, previousAttemptFinishedAt.element)
  if (bundledResult is DaemonConnectionResult.Success) return ConnectedInfo(
    finishedAt = bundledFinishedAt,
    processInfo = bundledResult.processInfo,
  )
  previousAttemptFinishedAt.element = bundledFinishedAt
  return null
}
