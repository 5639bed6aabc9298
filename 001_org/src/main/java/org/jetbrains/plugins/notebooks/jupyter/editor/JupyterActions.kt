/*
 * Gives action code short lookups of the project, file, Jupyter runtime settings and kernel specs
 * from a data context or an action event. The runtime-settings lookups need both a project and a
 * file and return null when either is missing. The notebook-file lookup goes through the context's
 * editor rather than the VIRTUAL_FILE key. Kernel specs come from the server that the guessed
 * connection settings resolve to.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.connections.getConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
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

/**
 * Both a project and a file must be present; the runtime is then looked up by file in that
 * project's runtime service.
 */
internal val DataContext.jupyterNotebookRuntimeSettings: JupyterNotebookRuntimeSettings?
  get() {
    val runtimeService = project?.let { JupyterRuntimeService.getInstance(it) }
    val file = virtualFile

    return if (runtimeService != null && file != null) runtimeService.getRuntime(file) else null
  }

/**
 * Same lookup as the DataContext version, but the project comes from the event and the file from
 * its data context.
 */
internal val AnActionEvent.jupyterNotebookRuntimeSettings: JupyterNotebookRuntimeSettings?
  get() {
    val runtimeService = jupyterRuntimeService
    val file = virtualFile

    return if (runtimeService != null && file != null) runtimeService.getRuntime(file) else null
  }

/**
 * Null unless the context's editor is an EditorEx whose file is a NotebookVirtualFile, so an
 * ordinary file editor gives null.
 */
internal val DataContext.jupyterVirtualFile get() = (CommonDataKeys.EDITOR.getData(this) as? EditorEx)?.virtualFile as? NotebookVirtualFile

// The same lookups in the function form the toolbar combo boxes and the kernel actions call
@JvmName("projectOfContext")
internal fun DataContext.getProject(): Project? = project

/**
 * The explicit JVM names keep these functions from clashing with the getters of the same-named
 * extension properties, which compile to identical JVM signatures.
 */
@JvmName("virtualFileOfContext")
internal fun DataContext.getVirtualFile(): VirtualFile? = virtualFile

@JvmName("jupyterVirtualFileOfContext")
internal fun DataContext.getJupyterVirtualFile(): NotebookVirtualFile? = jupyterVirtualFile

@JvmName("runtimeSettingsOfContext")
internal fun DataContext.getJupyterNotebookRuntimeSettings(): JupyterNotebookRuntimeSettings? = jupyterNotebookRuntimeSettings

@JvmName("runtimeSettingsOfEvent")
internal fun AnActionEvent.getJupyterNotebookRuntimeSettings(): JupyterNotebookRuntimeSettings? = jupyterNotebookRuntimeSettings

/**
 * The kernel specs of the server the file's connection settings point at; null when that server is not known to run
 * (a managed server not started yet).
 */
fun getKernelSpecsForCurrentConnectionParameters(project: Project, virtualFile: VirtualFile?): List<JupyterKernelSpec>? {
  // Connection settings are guessed from the project and file; if they yield no parameters, the
  // lookup stops with null.
  val parameters = JupyterConnectionParametersSettings.guessConnectionSettings(project, virtualFile)
                     .getConnectionParameters(project, virtualFile) ?: return null
  // The resolved parameters pick the server, whose kernelSpecs is returned as is.
  return JupyterServers.instance.getServer(parameters).kernelSpecs
}
