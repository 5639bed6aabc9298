/*
 * Converts a kernel message into a display-data output: the content's data and metadata nodes go
 * into a fresh JSON object, which is wrapped in JupyterOutputBase before this class wraps it.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

open class JupyterDisplayDataOutput(output: JupyterOutput) : JupyterOutputBaseMetadataAware(output.json) {
  companion object {
    fun fromMessage(message: JupyterMessage): JupyterDisplayDataOutput {
      val messageContent = message.messageContent

      // The output type is set from the message itself rather than fixed here.
      val dataJson = jackson.createObjectNode().apply {
        set<JsonNode>("data", messageContent.get("data"))
        set<JsonNode>("metadata", messageContent.get("metadata"))

        setOutputType(message)
      }

      return JupyterDisplayDataOutput(JupyterOutputBase(dataJson))
    }
  }
}
