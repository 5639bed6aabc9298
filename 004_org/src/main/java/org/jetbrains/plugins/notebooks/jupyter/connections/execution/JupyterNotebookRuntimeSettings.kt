package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings

/**
 * What a notebook runs on: a session on a configured server, a session on its module's managed server, or, before it runs,
 * the kernel it will run on.
 */
sealed interface JupyterNotebookRuntimeSettings {
  val connectionSettings: JupyterModuleConnectionSettings

  fun <T> accept(visitor: Visitor<T>): T

  interface Visitor<T> {
    fun visit(settings: JupyterNotebookSessionSettings): T
    fun visit(settings: ManagedJupyterServerNotebookSessionSettings): T
    fun visit(settings: JupyterNotebookOfflineSettings): T
  }
}
