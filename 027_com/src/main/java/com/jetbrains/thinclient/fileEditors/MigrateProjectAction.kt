/*
 * Final step of project migration: waits for all given jobs to finish, then reports the
 * EDITORS_REOPENED phase as finished to the listener.
 */
package com.jetbrains.thinclient.fileEditors

import com.intellij.internal.statistic.SmartModeTransitionPhase
import com.intellij.internal.statistic.SmartModeTransitionPhaseListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

internal class MigrateProjectAction(
  private val deferredTasks: List<Job>,
  private val publisher: SmartModeTransitionPhaseListener
) {
  suspend operator fun invoke() {
    deferredTasks.joinAll()
    publisher.phaseFinished(SmartModeTransitionPhase.EDITORS_REOPENED)
  }
}
