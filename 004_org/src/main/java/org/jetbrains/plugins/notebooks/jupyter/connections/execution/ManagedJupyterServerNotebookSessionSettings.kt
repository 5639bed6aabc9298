/*
 * Pairs a notebook session on its module's managed server with that server's execution, and
 * narrows connectionSettings to the managed-server kind.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution

/**
 * A notebook's session on the managed server of its module, with that server's execution.
 */
class ManagedJupyterServerNotebookSessionSettings(
  override val connectionSettings: ManagedServerJupyterModuleConnectionSettings,
  val jupyterServerExecution: JupyterServerExecution,
  session: JupyterNotebookSession,
) : JupyterNotebookSessionSettings(connectionSettings, session) {
  /**
   * Dispatches to the visitor's overload for this class, so visitors tell it apart from a plain
   * session on a configured server.
   */
  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T {
    return visitor.visit(this)
  }
}
