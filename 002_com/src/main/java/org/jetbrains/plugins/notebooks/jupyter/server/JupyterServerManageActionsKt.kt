/*
 * Shared helpers for the start-server actions: their icons, finding the module of the file an
 * action event refers to, and deciding whether that module's managed server counts as running.
 */
@file:JvmName("JupyterServerManageActionsKt")

package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import javax.swing.Icon
import org.jetbrains.plugins.notebooks.jupyter.editor.getVirtualFile

internal val startServerIcon: Icon = AllIcons.Actions.Execute

internal val stopServerIcon: Icon = AllIcons.Actions.Suspend

internal fun AnActionEvent.getModule(): Module? {
    val project = project ?: return null
    val virtualFile = getVirtualFile() ?: return null
    // Returns null when the event has no project or file, or when the file belongs to no module.
    return ModuleUtilCore.findModuleForFile(virtualFile, project)
}

internal fun isJupyterServerStarted(module: Module): Boolean {
    val execution = JupyterServerService.getInstance(module.project).getCurrentExecution(module)
    // A module with no execution yet counts as not started.
    return execution?.state?.isStarted() ?: false
}

internal fun JupyterServerState.isStarted(): Boolean {
    return accept(object : JupyterServerState.Visitor<Boolean> {
        override fun visit(state: JupyterServerStopped): Boolean {
            return false
        }

        // A launch still in progress counts as started, so the start actions stay disabled until
        // it ends.
        override fun visit(state: JupyterServerStarting): Boolean {
            return true
        }

        override fun visit(state: JupyterServerStarted): Boolean {
            return true
        }

        override fun visit(state: JupyterServerFinished): Boolean {
            return false
        }
    })
}
