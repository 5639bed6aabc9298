/*
 * Starts the managed Jupyter server for the module of the file in the action's context. It is
 * enabled only when such a module exists and its server is neither starting nor started.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.actionSystem.AnActionEvent

class JupyterStartServerAction : JupyterStartServerActionBase() {

    override fun actionPerformed(e: AnActionEvent) {
        val module = e.getModule() ?: return
        JupyterServerService.getInstance(module.project).startManagedServer(module)
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val module = e.getModule()
        presentation.isEnabled = module?.let { !isJupyterServerStarted(it) } ?: false
    }

}
