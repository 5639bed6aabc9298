/*
 * Shared helpers for server actions: the start and stop icons, the module of the file an action
 * event targets, and a started check that treats both Starting and Started as running.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.editor.getVirtualFile

internal val startServerIcon: Icon = AllIcons.Actions.Execute

internal val stopServerIcon: Icon = AllIcons.Actions.Suspend

/**
 * Null when the event carries no project or no file.
 */
internal val AnActionEvent.module: Module?
  get() {
    val project = project ?: return null
    val file = getVirtualFile() ?: return null

    return ModuleUtilCore.findModuleForFile(file, project)
  }

/**
 * False when the service has no current execution for the module.
 */
internal fun isJupyterServerStarted(module: Module): Boolean {
  return JupyterServerService
           .getInstance(module.project)
           .getCurrentExecution(module)
           ?.state
           ?.isStarted()
         ?: false
}

internal fun JupyterServerState.isStarted() = accept(
  object : JupyterServerState.Visitor<Boolean> {
    override fun visit(state: JupyterServerStopped) = false

    override fun visit(state: JupyterServerStarting) = true

    override fun visit(state: JupyterServerStarted) = true

    override fun visit(state: JupyterServerFinished) = false
  }
)
