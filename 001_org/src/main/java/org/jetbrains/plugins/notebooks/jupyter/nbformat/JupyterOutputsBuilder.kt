/*
 * Collects a cell's outputs; build makes JupyterOutputs from them, or null.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

interface JupyterOutputsBuilder {
  var outputs: List<JupyterOutput>

  fun build(): JupyterOutputs?
}
