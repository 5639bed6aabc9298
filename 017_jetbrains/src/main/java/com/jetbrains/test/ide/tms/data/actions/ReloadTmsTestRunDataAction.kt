/*
 * Action that refreshes the test run shown in a TestRunElementEditor by running
 * RefreshTmsTestRunDataBackgroundTask through ProgressManager. It is enabled only when the focused
 * file editor is such an editor and its connection, looked up in TmsSettingsStore, is active.
 * Pending changes are passed on to the task.
 */
package com.jetbrains.test.ide.tms.data.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.progress.ProgressManager
import com.jetbrains.test.ide.tms.data.TmsDataKeys
import com.jetbrains.test.ide.tms.data.tasks.RefreshTmsTestRunDataBackgroundTask
import com.jetbrains.test.ide.tms.editors.TestRunElementEditor
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore

internal class ReloadTmsTestRunDataAction : AnAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val fileEditor = e.dataContext.getData(PlatformCoreDataKeys.FILE_EDITOR)
    e.presentation.isEnabled = (fileEditor is TestRunElementEditor) && fileEditor.hasActiveConnection()
  }

  /**
   * Looks up the connection by the id in the editor file's TMS path; an id with no stored
   * connection counts as inactive.
   */
  private fun TestRunElementEditor.hasActiveConnection(): Boolean =
    TmsSettingsStore.getInstance().state.connections[editorFile.tmsFileSystemPath.tmsConnectionId.connectionId]?.isActive ?: false

  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.dataContext.getData(PlatformCoreDataKeys.FILE_EDITOR)
    if (editor is TestRunElementEditor) {
      // Prefer the editor's own pending changes, fall back to the event context
      val pendingChanges = TmsDataKeys.TMS_PENDING_CHANGES.getData(editor as DataProvider)
                           ?: e.getData(TmsDataKeys.TMS_PENDING_CHANGES)
      // With no project, the task is not started.
      e.project?.run {
        ProgressManager.getInstance().run(
          RefreshTmsTestRunDataBackgroundTask(this, editor, pendingChanges)
        )
      }
    }
  }
}
