/*
 * Decides whether a notebook's kernel can be used, and restarts it. checkKernelAvailable turns the
 * event's runtime settings into a yes/no answer and passes it to a callback; one overload writes
 * that answer into the action's enabled state. restartKernel clears each cell's executing flag,
 * removes the variables tab and restarts the session's kernel on a pooled thread. After a
 * successful restart it can run a follow-up action on the UI thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.ide.actions.GotoActionAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import java.lang.invoke.MethodHandles
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.getKernelSpecsForCurrentConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.editor.jupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.editor.jupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.virtualFile
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager

/**
 * Logger named after the class that holds this file's top-level declarations, as the method-handle
 * lookup resolves it when the property is initialized.
 */
private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

/**
 * Overload for update(): the answer becomes the action's enabled flag.
 */
internal fun checkKernelAvailable(e: AnActionEvent) = checkKernelAvailable(e) {
  e.presentation.isEnabled = it
}

internal fun checkKernelAvailable(
  e: AnActionEvent,
  callback: (Boolean) -> Unit,
) {
  // Without a project the callback is never called, so callers get no answer at all rather than
  // false.
  val project = e.project ?: return
  val jupyterFileEditor = e.virtualFile

  val runtimeSettings = e.jupyterNotebookRuntimeSettings
  if (runtimeSettings == null) {
    // No runtime settings: available if any kernel specs are found.
    val kernelSpecs = project.getKernelSpecsForCurrentConnectionParameters(jupyterFileEditor)
    // A null result from the kernel spec lookup counts as unavailable, the same as an empty list.
    callback(kernelSpecs?.isNotEmpty() == true)
  }
  else {
    runtimeSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      override fun visit(settings: JupyterNotebookOfflineSettings) {
        serverIsOffline()
      }

      override fun visit(settings: JupyterNotebookSessionSettings) {
        // Session settings, assume kernel is always available.
        serverIsOnline()
      }

      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        // Only a started managed server reports the kernel as available; stopped, starting and
        // finished all give false.
        settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<Unit> {
          override fun visit(stopped: JupyterServerStopped) = serverIsOffline()
          override fun visit(starting: JupyterServerStarting) = serverIsOffline()
          override fun visit(started: JupyterServerStarted) = serverIsOnline()
          override fun visit(finished: JupyterServerFinished) = serverIsOffline()
        })
      }

      private fun serverIsOnline() {
        callback(true)
      }

      private fun serverIsOffline() {
        callback(false)
      }
    })
  }
}

/**
 * postActionId is the ID of an action to run after a successful restart; callers pass a class
 * simple name such as JupyterClearOutputsAction.
 */
internal fun restartKernel(e: AnActionEvent, postActionId: String? = null) {
  val project = e.project ?: return
  val jupyterFileEditor = e.dataContext.jupyterVirtualFile ?: return
  // Cell flags and the variables tab are reset before the session lookup, so they are cleared even
  // when no session exists.
  jupyterFileEditor.notebook.cells.forEach {
    it.executing = false
  }
  JupyterVarsToolWindowManager.getInstance(project).removeVariablesTab(jupyterFileEditor)
  val session = e.session ?: return
  // The restart runs off the UI thread; any exception is logged and swallowed, and then the
  // follow-up action is skipped.
  ApplicationManager.getApplication().executeOnPooledThread {
    try {
      session.kernelClient.restart()
      if (postActionId != null) {
        // The follow-up action is looked up and performed back on the UI thread; an unknown ID is
        // ignored.
        ApplicationManager.getApplication().invokeLater({
                                                          val action = ActionManager.getInstance().getAction(postActionId)
                                                          if (action != null) {
                                                            GotoActionAction.performAction(action, e.editor?.component, e)
                                                          }
                                                        }, ModalityState.defaultModalityState())
      }
    }
    catch (ex: Exception) {
      LOG.warn("Failed to restart Jupyter kernel", ex)
    }
  }
}

/**
 * Session that the project's runtime service has registered for the event's file, or null when the
 * project or file is missing.
 */
private val AnActionEvent.session: JupyterNotebookSession?
  get() {
    val project = project ?: return null
    val file = virtualFile ?: return null
    return JupyterRuntimeService.getInstance(project).getSession(file)
  }
