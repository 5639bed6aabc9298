/*
 * Decides when the editor experience survey may be shown for a project. Nothing happens until a
 * registry-set number of minutes has passed since the service was created. After that, each
 * `itsTimeToSurvey` call cancels any pending inactivity timer and starts a new one. As a result,
 * only a quiet gap between calls at least as long as the timer sets the shared `itsTime` flag.
 * Once the flag is set, it stays set and every later call returns true.
 */
package com.jetbrains.thinclient.feedback

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
private class TimeService(private val coroutineScope: CoroutineScope) {
  private val firstAskTime = LocalDateTime.now()
  private val itsTime = AtomicBoolean(false)
  /**
   * Holds the running timer job, or null when none runs or after it finishes.
   */
  private val jobRef = AtomicReference<Job?>(null)

  fun itsTimeToSurvey(): Boolean {
    val timeSinceFirstAsk = Duration.between(firstAskTime, LocalDateTime.now())
    // `toMinutes` truncates, so with the default of 15, calls up to 15 full minutes after creation
    // return false and start no timer.
    if (timeSinceFirstAsk.toMinutes() < minTimeBeforeSecondTimer()) {
      debugLog {
        "sec since first try: ${timeSinceFirstAsk.toSeconds()}, min sec before inactivity tracker: ${minTimeBeforeSecondTimer() * 60}"
      }
      return false
    }

    // Cancelling first makes each call restart the wait, so frequent calls keep postponing the
    // survey.
    cancelInactivityTracker(jobRef.getAndSet(null))
    if (itsTime.get()) {
      debugLog { "inactivity tracker is ready, it's time to the survey" }
      return true
    }
    val job = coroutineScope.launch {
      debugLog { "start inactivity tracker awaiting for ${secondTimer() / 1000} sec" }
      delay(secondTimer())
      itsTime.set(true)
      jobRef.set(null)
      debugLog { "finish inactivity tracker" }
    }
    // If another call stored a job meanwhile, this one is cancelled, so at most one timer stays
    // registered.
    if (!jobRef.compareAndSet(null, job)) {
      cancelInactivityTracker(job)
    }
    return false
  }

  private fun cancelInactivityTracker(job: Job?) {
    if (job != null) {
      debugLog { "cancel inactivity tracker" }
      job.cancel()
    }
  }

  private fun minTimeBeforeSecondTimer() =
    Registry.intValue("remoteDev.editor.experience.survey.min.time.before.trigger", 15)

  /**
   * Returns 3 seconds when the minimum is 1 minute or less, and 2 minutes otherwise.
   */
  private fun secondTimer() = if (minTimeBeforeSecondTimer() <= 1) 3000L else 120000L

  companion object {
    /**
     * Logs under the `EditorExperienceSurvey` logger category.
     */
    private val LOG = logger<EditorExperienceSurvey>()

    private fun debugLog(lazy: () -> String) {
      if (LOG.isDebugEnabled) {
        LOG.debug(lazy())
      }
    }
  }
}
