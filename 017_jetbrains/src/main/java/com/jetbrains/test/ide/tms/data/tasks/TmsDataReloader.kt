/*
 * Project-level reloader that allows at most one visible refresh task per connection and also
 * offers an untracked refresh on a pooled thread. Connection ids in a concurrent map act as a
 * claim. The first caller inserts one and starts the task, and the task's finish callback removes
 * it.
 */
package com.jetbrains.test.ide.tms.data.tasks

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.test.ide.tms.data.refreshTmsData
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import java.util.concurrent.CancellationException

class TmsDataReloader(private val project: Project) {
  /**
   * Maps each connection id with a running visible refresh to a placeholder value. Only the key
   * matters.
   */
  private val activeTasks = ConcurrentCollectionFactory.createConcurrentMap<String, Any>()

  private fun RefreshTmsDataBackgroundTask.launchIfNotRunning() : RefreshTmsDataBackgroundTask {
    // putIfAbsent is atomic, so only one concurrent caller per connection id starts a task. Any
    // other caller gets back a task that never runs, and its callback is never invoked.
    if (activeTasks.putIfAbsent(tmsConnectionSettings.id, dumbValue) == null) {
      ProgressManager.getInstance().run(this)
    }
    return this
  }

  internal fun reloadTmsDataInBackgroundTask(tmsConnectionSettings: UnifiedTmsConnectionSettings,
                                             onFinishedAction: () -> Unit) =
    RefreshTmsDataBackgroundTask(project, tmsConnectionSettings) {
      try {
        onFinishedAction()
      }
      finally {
        // Frees the connection id even if the callback throws, so later reloads can start again.
        activeTasks.remove(tmsConnectionSettings.id)
      }
    }.launchIfNotRunning()

  /**
   * Not recorded in activeTasks, so it can overlap with a visible task or with another silent
   * refresh for the same connection.
   */
  internal fun reloadTmsDataSilently(tmsConnectionSettings: UnifiedTmsConnectionSettings) {
    AppExecutorUtil.getAppExecutorService().execute {
        try {
            refreshTmsData(project, tmsConnectionSettings, EmptyProgressIndicator())
        }
        catch (_: CancellationException) {
            // ignore cancellation
        }
      }
  }
}
