package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * One output of a code cell, as its nbformat JSON object.
 */
interface JupyterOutput {
  val json: ObjectNode
}
