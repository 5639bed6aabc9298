package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

internal fun ObjectNode.setOutputType(message: JupyterMessage) {
  put("output_type", message.header.messageType.value)
}

/**
 * Returns null unless the first "source" in the payload is "page"; otherwise joins each entry's
 * "text/plain" as JSON text.
 */
fun getIntrospectionInfo(message: JupyterMessage): String? {
  val payload = message.messageContent["payload"] as? ArrayNode ?: return null
  val page = payload.filterIsInstance<ObjectNode>()
  // toString yields JSON, so a string source is compared with its quotes.
  if (page.mapNotNull { it["source"] }.firstOrNull()?.toString() != "\"page\"") return null
  return page.mapNotNull { it["data"] }.map { it["text/plain"] }.joinToString { it.toString() }
}

internal fun addMessageContentToArray(message: JupyterMessage, current: ArrayNode) {
  message.messageContent["text"].asText()?.let { NewLineProcessor(current, it) }
}
