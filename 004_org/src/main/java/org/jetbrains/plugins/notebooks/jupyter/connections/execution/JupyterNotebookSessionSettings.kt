/*
 * Runtime settings bound to an existing notebook session along with its connection settings. The
 * class is open, so subclasses can extend it, and accept routes visitors to this type's overload.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession

open class JupyterNotebookSessionSettings(
  override val connectionSettings: JupyterModuleConnectionSettings,
  val session: JupyterNotebookSession,
) : JupyterNotebookRuntimeSettings {

  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T {
    return visitor.visit(this)
  }
}
