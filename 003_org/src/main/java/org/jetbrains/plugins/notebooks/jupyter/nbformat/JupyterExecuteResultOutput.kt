/*
 * Builds an execute-result output from a kernel message by copying the message's data, metadata
 * and execution count into a fresh JSON object, tagging its output type, and wrapping it as a
 * display-data output.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

class JupyterExecuteResultOutput(
  output: JupyterOutput
) : JupyterDisplayDataOutput(output) {

  val executionCount: Int = json["execution_count"].asInt()

  companion object {
    fun fromMessage(message: JupyterMessage): JupyterExecuteResultOutput {
      val messageContent = message.messageContent

      val jsonOutput = jackson.createObjectNode()
      jsonOutput["data"] = messageContent["data"]
      // The count is stored as a long here but read back through asInt by executionCount when the
      // output is constructed.
      jsonOutput.put("execution_count", message.messageContent["execution_count"].asLong())
      jsonOutput["metadata"] = messageContent["metadata"]
      setOutputType(jsonOutput, message)

      return JupyterExecuteResultOutput(JupyterOutputBase(jsonOutput))
    }
  }
}
