/*
 * Holds one resolved Jupyter launch candidate: the executable, its argument list and the
 * interpreter home.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

internal data class JupyterCommandLine(
  val executablePath: String,
  val parameters: MutableList<String>,
  val sdkHomePath: String,
)
