/*
 * A project-level service contract that ties notebook files to Jupyter sessions and their runtime
 * settings, including switching kernels and clearing a runtime. A message bus topic announces
 * session creation and deletion to listeners. The implementation is looked up from the project's
 * service container.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterRuntimeService {

  /**
   * May return null when no session exists, whereas getOrCreateSession takes a NotebookVirtualFile
   * and always returns one.
   */
  fun getSession(file: VirtualFile): JupyterNotebookSession?
  fun getOrCreateSession(file: NotebookVirtualFile): JupyterNotebookSession
  fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec)
  fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings?

  fun clearRuntime(file: VirtualFile)

  /**
   * Subscribers on TOPIC are told when sessions are created or deleted.
   */
  interface Listener {
    fun sessionCreated(session: JupyterNotebookSession)
    fun sessionDeleted(session: JupyterNotebookSession)

    companion object {
      @JvmField
      val TOPIC: Topic<Listener> = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)
    }
  }

  companion object {

    @JvmStatic
    fun getInstance(project: Project): JupyterRuntimeService {
      return project.getService(JupyterRuntimeService::class.java)
    }

  }

}
