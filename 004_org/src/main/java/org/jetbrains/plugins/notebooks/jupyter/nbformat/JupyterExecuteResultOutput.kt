/*
 * Extends the display-data output with an execution count: fromMessage copies data, metadata and
 * execution_count from the kernel message content, and the constructor reads the count back as an
 * Int.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

class JupyterExecuteResultOutput(output: JupyterOutput) : JupyterDisplayDataOutput(output) {
  val executionCount = json.get("execution_count").asInt()

  companion object {
    fun fromMessage(message: JupyterMessage): JupyterExecuteResultOutput {
      val messageContent = message.messageContent

      val dataJson = jackson.createObjectNode().apply {
        set<JsonNode>("data", messageContent.get("data"))
        // Written as a long here, while the constructor reads it back with asInt.
        put("execution_count", message.messageContent.get("execution_count").asLong())
        set<JsonNode>("metadata", messageContent.get("metadata"))

        setOutputType(message)
      }

      return JupyterExecuteResultOutput(JupyterOutputBase(dataJson))
    }
  }
}
