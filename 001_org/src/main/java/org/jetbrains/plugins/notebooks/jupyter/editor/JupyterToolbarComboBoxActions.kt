package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.configuration.JupyterServerConfigurable
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

/** The server chooser's entry that opens the Jupyter servers settings. */
internal class ConfigureServerAction(private val project: Project, text: String) : AnAction(text) {
  override fun actionPerformed(e: AnActionEvent) {
    ShowSettingsUtil.getInstance().showSettingsDialog(project, JupyterServerConfigurable::class.java)
  }
}

/**
 * The server chooser's entry that moves the notebook to its module's current server: the notebook's runtime is cleared,
 * so its next session is made with the module's settings.
 */
internal class SwitchServerAction(
  private val jupyterRuntimeService: JupyterRuntimeService,
  private val virtualFile: VirtualFile,
  text: String,
  description: String
) : AnAction(text, description, null) {
  override fun actionPerformed(e: AnActionEvent) {
    jupyterRuntimeService.clearRuntime(virtualFile)
  }
}

/**
 * The managed server's state as the server chooser shows it; a running server that is not the active connection is
 * shown as retained.
 */
internal class JupyterServerStateStatusVisitor(
  private val activeConnectionParameters: JupyterModuleConnectionSettings?
) : JupyterServerState.Visitor<String> {
  override fun visit(state: JupyterServerStopped): String = JupyterBundle.message("Jupyter.managed.server.auto.start")
  override fun visit(state: JupyterServerStarting): String = JupyterBundle.message("Jupyter.managed.server.starting")
  override fun visit(state: JupyterServerStarted): String =
    if (activeConnectionParameters is ConfiguredServerJupyterModuleConnectionSettings)
      JupyterBundle.message("Jupyter.managed.server.running.retained", state.connectionParameters.urlString)
    else
      JupyterBundle.message("Jupyter.managed.server.running", state.connectionParameters.urlString)

  override fun visit(state: JupyterServerFinished): String = JupyterBundle.message("Jupyter.managed.server.auto.start")
}

/** The kernel chooser's entry for one kernel spec; choosing it switches the notebook to that kernel. */
internal class KernelSpecAction(
  private val isCurrentKernel: Boolean,
  private val virtualFile: VirtualFile?,
  private val kernelSpec: JupyterKernelSpec,
  text: String?
) : AnAction(text) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = !isCurrentKernel
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = virtualFile ?: return
    JupyterRuntimeService.getInstance(project).switchKernel(file, kernelSpec)
  }
}

/** The kernel chooser's icon while no session is connected. */
internal val serverNotConnected: Icon = IconLoader.getIcon("/icons/com.jetbrains.python.jupyter/kernelNotConnected.svg", KernelSpecAction::class.java)

/** The kernel chooser's icon for the kernel's execution state. */
internal val JupyterExecutionState.icon: Icon
  get() = IconLoader.getIcon("/icons/com.jetbrains.python.jupyter/kernel_$value.svg", KernelSpecAction::class.java)
