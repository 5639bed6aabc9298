package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAware

/**
 * A message of the Jupyter messaging protocol as the notebook server relays it over the kernel channels WebSocket.
 */
interface JupyterMessage : JupyterMetadataAware<JsonNode> {
  val json: ObjectNode
  val buffers: List<ByteArray>
  val content: ObjectNode
  val metadata: ObjectNode?
  var messageContent: ObjectNode
  var header: JupyterMessageHeader
  var parentHeader: JupyterMessageHeader?
  var channel: JupyterMessageChannel

  fun serialize(): WebSocketMessage
}
