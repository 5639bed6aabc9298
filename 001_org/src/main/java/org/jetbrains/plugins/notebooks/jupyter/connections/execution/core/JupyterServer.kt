/*
 * Describes one Jupyter server: its connection parameters, the client used for kernel requests, a
 * nullable kernel spec list with an update call, and disposal.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

interface JupyterServer {
  val connectionParameters: JupyterConnectionParameters
  val client: JupyterClient
  val kernelSpecs: List<JupyterKernelSpec>?
  fun updateKernelSpecs()
  fun dispose()
}
