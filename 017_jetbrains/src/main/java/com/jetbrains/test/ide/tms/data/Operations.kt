/*
 * Builds and immediately runs a non-cancellable modal task that loads the projects available for a
 * TMS connection. run executes under the progress indicator and keeps the loaded list. Afterwards
 * onSuccess or onThrowable hands the result or the error to the matching caller callback.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.credentialStore.Credentials
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.jetbrains.integrations.core.TmsProject
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings

internal fun loadAvailableProjectsModal(
  connectionSettings: UnifiedTmsConnectionSettings,
  credentials: Credentials,
  onThrowable: (Throwable) -> Unit,
  onSuccess: (List<TmsProject>) -> Unit
): Task.Modal = object : Task.Modal(null, TmsBundle.message("progress.loading.tms.projects"), false) {
  private var loadedProjects: List<TmsProject> = listOf()
  override fun run(progressIndicator: ProgressIndicator) {
    // If loading throws, the task reports the error through onThrowable, and the success callback
    // is not called.
    loadedProjects = TmsDataController.getInstance().loadAvailableProjects(connectionSettings, credentials, progressIndicator)
  }

  override fun onSuccess() {
    onSuccess(loadedProjects)
  }

  override fun onThrowable(error: Throwable) {
    onThrowable(error)
  }
}.apply { ProgressManager.getInstance().run(this) }
