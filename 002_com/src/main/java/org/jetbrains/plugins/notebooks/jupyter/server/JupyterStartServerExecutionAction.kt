/*
 * Starts the managed Jupyter server for a module fixed at construction, ignoring the event's
 * context. It is enabled only while that module's server is neither starting nor started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class JupyterStartServerExecutionAction(
    private val module: Module,
) : JupyterStartServerActionBase() {
    override fun actionPerformed(e: AnActionEvent) {
        JupyterServerService.getInstance(module.project).startManagedServer(module)
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        presentation.isEnabled = !isJupyterServerStarted(module)
    }
}
