/*
 * Runtime settings that pair module connection settings with a kernel spec instead of a live
 * session. Visitors dispatch to the overload for this type through accept.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

data class JupyterNotebookOfflineSettings(
  override val connectionSettings: JupyterModuleConnectionSettings,
  val kernelSpec: JupyterKernelSpec,
) : JupyterNotebookRuntimeSettings {

  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T {
    return visitor.visit(this)
  }
}
