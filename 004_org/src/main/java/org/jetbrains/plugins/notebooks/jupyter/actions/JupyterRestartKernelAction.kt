/*
 * Decides whether kernel-dependent notebook actions should be enabled, and restarts a notebook's
 * kernel. checkKernelAvailable reads the notebook's runtime settings, falls back to looking for
 * kernel specs when there are none, and otherwise reports availability to a callback through
 * visitors over the settings type and, for a managed server, its state. restartKernel first clears
 * the cells' executing flags and asks the variables tool window manager to remove the notebook's
 * tab, then restarts the session kernel on a pooled thread and can chain a follow-up action on the
 * UI thread. Restart failures are only logged as warnings.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.ide.actions.GotoActionAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getKernelSpecsForCurrentConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.editor.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager
import java.lang.invoke.MethodHandles

// Named apart from 003's package-wide LOG (JupyterShutdownNotebookActionKt.kt), which shares this package in the build
private val RESTART_LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())


/**
 * Writes the availability result straight into presentation.isEnabled.
 */
internal fun AnActionEvent.checkKernelAvailable() {
  checkKernelAvailable { enabled ->
    with(presentation) {
      isEnabled = enabled
    }
  }
}

internal fun AnActionEvent.checkKernelAvailable(callback: (Boolean) -> Unit) {
  // With no project the callback is never invoked, so a caller's presentation keeps whatever
  // enabled state it had.
  val project: Project = project ?: return
  val virtualFile: VirtualFile? = getVirtualFile()

  val runtimeSettings = getJupyterNotebookRuntimeSettings()

  // Without runtime settings, availability is true only when the kernel spec list is both non-null
  // and non-empty.
  if (runtimeSettings == null) {
    val kernelSpecs = getKernelSpecsForCurrentConnectionParameters(project, virtualFile)
    callback(!kernelSpecs.isNullOrEmpty())
  }
  else {
    // Offline settings report false and plain session settings report true, whatever the server is
    // actually doing.
    runtimeSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      override fun visit(settings: JupyterNotebookOfflineSettings) {
        serverIsOffline()
      }

      override fun visit(settings: JupyterNotebookSessionSettings) {
        serverIsOnline()
      }

      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        val server = settings.jupyterServerExecution
        // For a managed server only the Started state counts as available; Stopped, Starting and
        // Finished all report false.
        server.state.accept(object : JupyterServerState.Visitor<Unit> {
          override fun visit(stopped: JupyterServerStopped) = serverIsOffline()
          override fun visit(starting: JupyterServerStarting) = serverIsOffline()
          override fun visit(started: JupyterServerStarted) = serverIsOnline()
          override fun visit(finished: JupyterServerFinished) = serverIsOffline()
        })
      }

      private fun serverIsOnline() = callback(true)
      private fun serverIsOffline() = callback(false)
    })
  }
}

// if postActionId is not null, this action will be executed after kernel is restarted
internal fun AnActionEvent.restartKernel(postActionId: String? = null) {
  val project: Project = project ?: return
  val jupyterFile: NotebookVirtualFile = dataContext.getJupyterVirtualFile() ?: return
  // Flags are cleared before the restart, so no cell is left marked as executing while the kernel
  // goes away.
  for (cell in jupyterFile.notebook.cells) {
    cell.isExecuting = false
  }
  JupyterVarsToolWindowManager.getInstance(project).removeVariablesTab(jupyterFile)

  JupyterRuntimeService.getInstance(project).getOrCreateSession(jupyterFile).let { session ->
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        session.kernelClient.restart()
        if (postActionId != null) {
          // The follow-up action runs only after restart() returns without throwing, and is posted
          // to the UI thread with the default modality; an unregistered id does nothing.
          ApplicationManager.getApplication().invokeLater({
                                                            ActionManager.getInstance().getAction(postActionId)?.let {
                                                              GotoActionAction.performAction(it, getEditor()?.component, this)
                                                            }
                                                          }, ModalityState.defaultModalityState())
        }
      }
      catch (ex: Exception) {
        // On an exception the follow-up action is skipped and the failure is only logged.
        RESTART_LOG.warn("Failed to restart Jupyter kernel", ex)
      }
    }
  }
}
