/*
 * Per-project service that ties notebook files to their Jupyter sessions and runtime settings.
 * Callers obtain it through getInstance, can look up or create a session, switch a file's kernel,
 * and read or clear its runtime.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterRuntimeService {
  fun getSession(file: VirtualFile): JupyterNotebookSession?

  fun getOrCreateSession(file: JupyterVirtualFile): JupyterNotebookSession

  fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec)

  fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings?

  fun clearRuntime(file: VirtualFile)

  companion object {

    // Resolves the implementation registered for this project with the platform's service manager.
    @JvmStatic
    fun getInstance(project: Project): JupyterRuntimeService = ServiceManager.getService(project, JupyterRuntimeService::class.java)
  }
}
