/*
 * Creates a protocol schema for a version; only "5.1", which is also the default, gets the extra
 * true argument.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

object JupyterProtocolSchemaFactory {
  fun createSchema(version: String = "5.1") =
    when (version) {
      "5.1" -> JupyterProtocolSchema(version, true)
      else -> JupyterProtocolSchema(version)
    }
}
