/*
 * Shared helpers for the server start and stop actions: their icons, the module that owns an
 * action event's file, and whether that module's current server execution counts as started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import org.jetbrains.plugins.notebooks.jupyter.editor.getVirtualFile
import javax.swing.Icon

internal val startServerIcon: Icon = AllIcons.Actions.Execute

internal val stopServerIcon: Icon = AllIcons.Actions.Suspend

internal val AnActionEvent.module: Module?
  get() {
    val project = project ?: return null
    val file = getVirtualFile(this) ?: return null
    return ModuleUtilCore.findModuleForFile(file, project)
  }

internal fun isJupyterServerStarted(module: Module) : Boolean {
  val execution  = JupyterServerService.getInstance(module.project).getCurrentExecution(module)
  // A missing execution or a null state counts as not started.
  return execution?.state?.isStarted ?: false
}

internal val JupyterServerState.isStarted: Boolean
  get() = accept(object : JupyterServerState.Visitor<Boolean> {
    override fun visit(state: JupyterServerStopped) = false

    override fun visit(state: JupyterServerStarting) = true

    override fun visit(state: JupyterServerStarted) = true

    override fun visit(state: JupyterServerFinished) = false
  })
