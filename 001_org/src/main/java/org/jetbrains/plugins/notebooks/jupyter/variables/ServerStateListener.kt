/*
 * Listens to a server's state on behalf of one notebook file: a stopped or finished state makes
 * the manager remove that file's variables tab, and every other state is ignored. The manager and
 * the file are fixed when the listener is constructed.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStateListener
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

/** Removes the notebook's variables tab when the managed server its session ran on stops or ends. */
internal class ServerStateListener(
  private val manager: JupyterVarsToolWindowManager,
  private val virtualFile: NotebookVirtualFile
) : JupyterServerStateListener {
  override fun stateChanged(newState: JupyterServerState) {
    if (newState is JupyterServerStopped || newState is JupyterServerFinished) manager.removeVariablesTab(virtualFile)
  }
}
