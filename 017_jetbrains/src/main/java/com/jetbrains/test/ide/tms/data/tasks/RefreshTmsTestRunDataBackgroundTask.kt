/*
 * Re-synchronises one test run opened in an editor with its TMS in a background task that cannot
 * be cancelled. Connection settings are found from the connection id in the file's TMS path, and
 * nothing happens if no settings match. Pending local elements are uploaded first and the test run
 * is then loaded back. Upload failures are held back until the load has finished, so the run is
 * refreshed even when an upload fails. The editor file and the TMS file system cache are refreshed
 * after every load attempt.
 */
package com.jetbrains.test.ide.tms.data.tasks

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.util.ExceptionUtil
import com.intellij.util.SmartList
import com.intellij.util.lang.CompoundRuntimeException
import com.jetbrains.integrations.core.ImportedTestRun
import com.jetbrains.test.ide.TmsBundle
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector
import com.jetbrains.test.ide.tms.data.TmsDataController
import com.jetbrains.test.ide.tms.editors.TestRunElementEditor
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings
import com.jetbrains.test.ide.tms.settings.obtainCredentials
import com.jetbrains.test.ide.tms.vfs.TmsFileSystem

class RefreshTmsTestRunDataBackgroundTask(
  project: Project,
  private val editor: TestRunElementEditor,
  private val pendingTmsElementsCollector: PendingTmsElementsCollector? = null,
) : Task.Backgroundable(project, TmsBundle.message("progress.refresh.tms.run"), false) {
  override fun run(indicator: ProgressIndicator) {
    val testRunVirtualFile = editor.editorFile
    testRunVirtualFile.tmsFileSystemPath.tmsConnectionId.connectionId.let {
      // Gives null when the id has no stored connection, which skips the whole refresh.
      TmsSettingsStore.getInstance().state.connections[it] as UnifiedTmsConnectionSettings?
    }?.let { settings ->
      val credentials = settings.obtainCredentials()
      val uploadError = try {
        pendingTmsElementsCollector?.peek(true)?.let { pendingElements ->
          // upload every pending element, collecting failures instead of stopping at the first one
          var errors: MutableList<Throwable>? = null
          for (pending in pendingElements) {
            try {
              TmsDataController.getInstance().upload(project, settings, credentials, false, pending, indicator)
            }
            catch (e: Throwable) {
              // The list is created only at the first failure, so a clean run allocates nothing.
              val collected = errors ?: SmartList<Throwable>().also { errors = it }
              collected.add(e)
            }
          }
          // Does nothing when no failure was collected. Otherwise it throws one exception that
          // bundles every failure, and the catch below captures it.
          CompoundRuntimeException.throwIfNotEmpty(errors)
        }
        // Null here means every upload succeeded, or there was nothing pending.
        null
      } catch (ex: Exception) {
        ex
      }
      try {
        // Runs even if uploading failed. If this load throws, that exception propagates and any
        // stored upload error is dropped.
        TmsDataController.getInstance().load(project, settings, credentials, false,
                                             testRunVirtualFile.element as ImportedTestRun, indicator)
      }
      finally {
        // In a finally block so the editor and the cached file system view are updated even when
        // loading fails.
        testRunVirtualFile.refresh(true, false)
        TmsFileSystem.getTestManagementFileSystem().clearCache()
      }
      // The upload error surfaces only after the load and the refresh, so a partial upload still
      // leaves the test run up to date.
      uploadError?.let { ExceptionUtil.rethrow(it) }
    }
  }
}
