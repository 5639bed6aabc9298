/*
 * Builds and reads error outputs: fromMessage copies ename and evalue as text, plus the traceback
 * node, from a kernel message into a new JSON object, and the constructor reads those three fields
 * back eagerly.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

class JupyterErrorOutput(output: JupyterOutput) : JupyterOutputBase(output.json) {
  val ename: String = json.get("ename").asText()
  val evalue: String = json.get("evalue").asText()
  /**
   * Each traceback element becomes its text; if traceback is missing, get returns null and
   * construction throws.
   */
  val traceback: List<String> = json.get("traceback").map { it.asText() }

  companion object {
    fun fromMessage(message: JupyterMessage): JupyterErrorOutput {
      val messageContent = message.messageContent

      val dataJson = jackson.createObjectNode().apply {
        put("ename", messageContent.get("ename").asText())
        put("evalue", messageContent.get("evalue").asText())

        setOutputType(message)

        set<JsonNode>("traceback", messageContent.get("traceback"))
      }
      return JupyterErrorOutput(JupyterOutputBase(dataJson))
    }
  }
}
