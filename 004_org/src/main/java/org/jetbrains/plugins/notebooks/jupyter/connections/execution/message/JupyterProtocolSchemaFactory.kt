/*
 * Maps a protocol version string to a schema, and only "5.1", which is also the default, passes
 * true as the second argument.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

object JupyterProtocolSchemaFactory {

  fun createSchema(version: String = "5.1") = when (version) {
    "5.1" -> JupyterProtocolSchema(version, true)
    else -> JupyterProtocolSchema(version)
  }
}
