package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec

/**
 * The server's kernel specs that start the interpreter at the given path (the first word of their command line), in the
 * server's order.
 */
fun getProjectInterpreterKernelSpecs(server: JupyterServer, interpreterPath: String): List<JupyterKernelSpec> {
  val specs = server.kernelSpecs ?: server.client.getKernelSpecs()
  return specs.filter { it.argv?.firstOrNull() == interpreterPath }
}
