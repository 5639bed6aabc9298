/*
 * Builds and extends the JSON "outputs" array of a notebook code cell from kernel messages. update
 * puts the current outputs' JSON nodes into a fresh array. For a stream message of the same stream
 * as the last output, it appends the text to that output through NewLineProcessor; otherwise it
 * adds the node that fromMessage builds for the message type. getIntrospectionInfo reads the
 * plain-text data of a "page" payload.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType

internal fun ObjectNode.setOutputType(message: JupyterMessage) {
  put("output_type", message.header.messageType.value)
}

fun getIntrospectionInfo(message: JupyterMessage): String? {
  val payload = message.messageContent["payload"] as? ArrayNode ?: return null
  val page = payload.filterIsInstance<ObjectNode>()
  // Only a payload whose first "source" serializes as the JSON string "page" counts; toString
  // keeps the quotes, hence the escaped comparison.
  if (page.mapNotNull { it["source"] }.firstOrNull()?.toString() != "\"page\"") return null
  // Each page's text/plain value is rendered as JSON text and joined with the default ", "
  // separator.
  return page.mapNotNull { it["data"] }.map { it["text/plain"] }.joinToString { it.toString() }
}

internal fun addMessageContentToArray(message: JupyterMessage, current: ArrayNode) {
  // NewLineProcessor does all its work in its constructor, writing the text into the array line by
  // line.
  message.messageContent["text"].asText()?.let { NewLineProcessor(current, it) }
}

/**
 * The "outputs" array of a code cell.
 */
class JupyterOutputsBase(val json: ArrayNode) : JupyterOutputs {
  override val outputs: List<JupyterOutput>
    get() = json.filterIsInstance<ObjectNode>().map { JupyterOutputBase(it) }

  companion object {
    /**
     * The output an iopub message makes, or null for a message that makes none.
     */
    fun fromMessage(message: JupyterMessage): JupyterOutput? =
      when (message.header.messageType) {
        JupyterMessageType.STREAM -> JupyterStreamOutput.fromMessage(message)
        JupyterMessageType.ERROR -> JupyterErrorOutput.fromMessage(message)
        JupyterMessageType.DISPLAY_DATA -> JupyterDisplayDataOutput.fromMessage(message)
        JupyterMessageType.EXECUTE_RESULT -> JupyterExecuteResultOutput.fromMessage(message)
        else -> null
      }

    /**
     * The outputs with the message's output added: stream text continues the last output when that is the same stream.
     */
    fun update(outputs: JupyterOutputs?, message: JupyterMessage): JupyterOutputs {
      val array = jackson.createArrayNode()
      outputs?.outputs?.forEach { array.add(it.json) }
      val last = array.lastOrNull() as? ObjectNode
      // Two chunks of one stream (same name) merge into one output, while a chunk of a different
      // stream starts a new output.
      if (message.header.messageType == JupyterMessageType.STREAM && last != null &&
          last["output_type"]?.asText() == JupyterMessageType.STREAM.value &&
          last["name"]?.asText() == message.messageContent["name"]?.asText()) {
        val text = last["text"] as? ArrayNode ?: last.putArray("text")
        addMessageContentToArray(message, text)
      }
      else {
        fromMessage(message)?.let { array.add(it.json) }
      }
      return JupyterOutputsBase(array)
    }
  }
}
