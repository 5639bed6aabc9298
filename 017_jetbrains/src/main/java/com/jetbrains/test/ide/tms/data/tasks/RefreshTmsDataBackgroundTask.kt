/*
 * Wraps a TMS data refresh for one connection in a cancellable IDE background task whose progress
 * title names that connection's project. The work in run goes to refreshTmsData with this task's
 * indicator, and a caller-supplied callback runs when the task ends.
 */
package com.jetbrains.test.ide.tms.data.tasks

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.refreshTmsData
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings

class RefreshTmsDataBackgroundTask(
  relatedProject: Project,
  val tmsConnectionSettings: UnifiedTmsConnectionSettings,
  private val onFinishedAction: () -> Unit = {},
) : Task.Backgroundable(
  relatedProject,
  TmsBundle.message("progress.refresh.tms.data", tmsConnectionSettings.projectName),
  true) {

  override fun run(indicator: ProgressIndicator) {
    refreshTmsData(project, tmsConnectionSettings, indicator)
  }

  // The platform calls this after the task ends, whether it succeeded, was cancelled or failed, so
  // the callback always gets a chance to run.
  override fun onFinished() {
    onFinishedAction()
  }
}
