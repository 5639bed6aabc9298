package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

/**
 * Allows to receive notification about Jupyter cell executions starts/finishes.
 */
interface JupyterCellExecutionListener {

  /**
   * Called when a jupyter execution is started.
   */
  fun executionStarted(task: JupyterExecutionTask) {}

  /**
   * Called after a jupyter execution is finished.
   */
  fun executionFinished(notebookVirtualFile: VirtualFile) {}

  companion object {
    /**
     * Topic name is the interface's fully qualified class name.
     */
    val TOPIC: Topic<JupyterCellExecutionListener> =
      Topic.create(JupyterCellExecutionListener::class.java.name, JupyterCellExecutionListener::class.java)
  }
}
