/*
 * Runs one connect-and-disconnect cycle for the given loop number.
 */
package com.jetbrains.daemon.client.main.impl

import kotlin.jvm.internal.Ref
import kotlin.time.ComparableTimeMark

internal suspend fun DaemonClientImpl.runJobIteration(loopIteration: Int, iterationStartedAt: Ref.ObjectRef<ComparableTimeMark>) {
  val iteration = Iteration(
    number = loopIteration,
    startedAt = iterationStartedAt.element,
  )

  val disconnected = connectDisconnectIteration(iteration)
  // The disconnect time becomes the next iteration's start time through the shared reference.
  iterationStartedAt.element = disconnected.disconnectedAt
}
