package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * The outputs of a code cell.
 */
interface JupyterOutputs {
  val outputs: List<JupyterOutput>
}
