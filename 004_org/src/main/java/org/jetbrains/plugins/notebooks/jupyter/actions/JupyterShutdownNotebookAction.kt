/*
 * Shuts down notebook sessions for the selected files. The action is enabled when at least one
 * file has a session, and each file's shutdown runs separately on a pooled thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class JupyterShutdownNotebookAction: AnAction()  {

  override fun update(e: AnActionEvent) {
    val project = e.project ?: return
    val files = e.getVirtualFiles() ?: return
    // With no project or no file list, update returns before this line and leaves the previous
    // enabled state untouched.
    e.presentation.isEnabled = false
    for (file in files) {
      if (project.getSession(file) != null) {
        e.presentation.isEnabled = true
        return
      }
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project: Project = e.project ?: return
    e.getVirtualFiles()?.forEach { file ->
      ApplicationManager.getApplication().executeOnPooledThread(Runnable {
        // Files without a session are skipped silently.
        project.getSession(file)?.shutdown()
      })
    }
  }
}
