/*
 * Hands each numbered attempt to retry, with the daemon logger and the configured launch delay.
 */
package com.jetbrains.daemon.client.main.impl

import com.jetbrains.app.daemon.shared.impl.RetriedValue
import com.jetbrains.app.daemon.shared.impl.retry
import kotlin.jvm.internal.Ref
import kotlin.time.ComparableTimeMark

internal suspend fun DaemonClientImpl.connectWithRetry(iteration: Iteration): RetriedValue<ConnectedInfo> {
  val previousAttemptFinishedAt = Ref.ObjectRef<ComparableTimeMark>()
  // The mark starts at the iteration start, so the first attempt measures from there.
  previousAttemptFinishedAt.element = iteration.startedAt
  return retry(daemonLogger, config::launchRetryDelay) { attempt ->
    connectAttempt(iteration, previousAttemptFinishedAt, attempt)
  }
}
