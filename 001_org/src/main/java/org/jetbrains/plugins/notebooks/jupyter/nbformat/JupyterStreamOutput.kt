/*
 * Wraps a stream output's JSON and reads its name and text lines from it. fromMessage builds that
 * JSON from a stream message and splits the text into lines with NewLineProcessor.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

class JupyterStreamOutput(output: JupyterOutput) : JupyterOutputBase(output.json) {
  val name: String = json["name"].asText()
  val text: List<String> = json["text"].map { it.asText() }

  companion object {

    fun fromMessage(message: JupyterMessage): JupyterStreamOutput {
      val node: ObjectNode = jackson.createObjectNode().apply {
        put("name", message.messageContent["name"].asText())
        setOutputType(
          message = message
        )
        // The array starts empty, so every line of the message is added as a new element.
        val array = putArray("text")
        addMessageContentToArray(message, array)
      }
      return JupyterStreamOutput(JupyterOutputBase(node))
    }
  }
}
