package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * The schema of a notebook's nbformat version, read from its "nbformat" and "nbformat_minor" fields.
 */
object JupyterNotebookSchemaFactory {
  fun createSchema(json: ObjectNode): JupyterNotebookSchema =
    JupyterNotebookSchema(json["nbformat"]?.asInt(4) ?: 4, json["nbformat_minor"]?.asInt(4) ?: 4)
}
