/*
 * Holds a Jupyter executable path, its arguments and the SDK home it came from.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

data class JupyterCommandLine(
  val executablePath: String,
  val parameters: List<String>,
  val sdkHomePath: String
)
