/*
 * Runs named update jobs periodically. scheduleUpdates starts a single parent coroutine under a
 * mutex, and that coroutine launches one loop per job. Each loop waits the initial delay, runs its
 * job, then sleeps for the Duration the job returned before running it again. close cancels the
 * parent, and with it every loop.
 */
package com.jetbrains.fus.reporting.defaults.scheduler

import com.jetbrains.fus.reporting.FusLoggerFactory
import com.jetbrains.fus.reporting.Logger
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class UpdateScheduler private constructor(
  loggerFactory: FusLoggerFactory,
  private val initialDelay: Duration,
  private vararg val updateJobs: Pair<String, suspend () -> Pair<Boolean, Duration>>,
) {
  private val log: Logger = loggerFactory.getLogger(UpdateScheduler::class.qualifiedName!!)
  private val updateJobMutex = Mutex()
  private var updateJob: Job? = null

  private fun CoroutineScope.scheduledUpdate(
    jobName: String,
    updateFunc: suspend () -> Pair<Boolean, Duration>,
  ): Job {
    return launch {
      delay(initialDelay)
      // Only the returned Duration drives scheduling; the Boolean is ignored here.
      var nextUpdateDelay = updateFunc.invoke().second
      while (isActive) {
        log.info("scheduling $jobName update in $nextUpdateDelay")
        delay(nextUpdateDelay)
        nextUpdateDelay = updateFunc.invoke().second
      }
    }
  }

  /**
   * coroutineScope waits for its children, so this call suspends until the loops end, which
   * happens only on cancellation.
   */
  suspend fun scheduleUpdates() = coroutineScope {
    updateJobMutex.withLock {
      // Later calls return at once. Because close does not clear updateJob, the schedule cannot be
      // restarted after closing.
      if (updateJob != null) return@coroutineScope
      updateJob = launch {
        for ((name, updateFunc) in updateJobs) {
          scheduledUpdate(name, updateFunc)
        }
      }
    }
  }

  fun close() {
    log.debug("closing update schedulers...")
    updateJob?.cancel()
  }
}
