/*
 * Holds a list of outputs and, when built, packs their JSON nodes in order into a new outputs
 * array.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import org.jetbrains.plugins.notebooks.jackson

class JupyterOutputsBuilderBase : JupyterOutputsBuilder {
  override var outputs: List<JupyterOutput> = emptyList()
  override fun build(): JupyterOutputs? {
    val outputsArray = jackson.createArrayNode()
    for (it in outputs) {
      outputsArray.add(it.json)
    }
    return JupyterOutputsBase(outputsArray)
  }
}
