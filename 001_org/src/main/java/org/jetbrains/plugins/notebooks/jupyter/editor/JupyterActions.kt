package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService

internal val DataContext.project: Project?
  get() = CommonDataKeys.PROJECT.getData(this)

internal val DataContext.virtualFile: VirtualFile?
  get() = CommonDataKeys.VIRTUAL_FILE.getData(this)

/**
 * Null when the event carries no project.
 */
internal val AnActionEvent.jupyterRuntimeService: JupyterRuntimeService?
  get() = project?.let { JupyterRuntimeService.getInstance(it) }

internal val AnActionEvent.virtualFile: VirtualFile?
  get() = dataContext.virtualFile

internal val DataContext.jupyterNotebookRuntimeSettings: JupyterNotebookRuntimeSettings?
  get() {
    val runtimeService = project?.let { JupyterRuntimeService.getInstance(it) }
    val file = virtualFile

    // Null when the project, the runtime service or the file is missing.
    return if (runtimeService != null && file != null) runtimeService.getRuntime(file) else null
  }

/**
 * Same result as the DataContext version, built from the event's own accessors.
 */
internal val AnActionEvent.jupyterNotebookRuntimeSettings: JupyterNotebookRuntimeSettings?
  get() {
    val runtimeService = jupyterRuntimeService
    val file = virtualFile

    return if (runtimeService != null && file != null) runtimeService.getRuntime(file) else null
  }

/**
 * Null unless the editor is an EditorEx whose file is a NotebookVirtualFile.
 */
internal val DataContext.jupyterVirtualFile get() = (CommonDataKeys.EDITOR.getData(this) as? EditorEx)?.virtualFile as? NotebookVirtualFile
