/*
 * Defines hooks that run after a notebook loads and before it is saved, with no-op defaults so an
 * extension overrides only what it needs. The companion forwards each call to every registered
 * extension of the extension point, in list order.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.extensions.ExtensionPointName

interface JupyterNotebookConverter {

  fun convertAfterLoading(notebook: JupyterNotebook) {}
  fun convertBeforeSave(notebook: JupyterNotebook, jsonCopy: ObjectNode) {}

  companion object : JupyterNotebookConverter {
    val EP = ExtensionPointName<JupyterNotebookConverter>("org.jetbrains.plugins.notebooks.jupyter.nbformat.jupyterNotebookConverter")

    override fun convertAfterLoading(notebook: JupyterNotebook) {
      EP.extensionList.forEach { it.convertAfterLoading(notebook) }
    }

    override fun convertBeforeSave(notebook: JupyterNotebook, jsonCopy: ObjectNode) {
      EP.extensionList.forEach { it.convertBeforeSave(notebook, jsonCopy) }
    }
  }
}
