/*
 * Builds a comm message, by default a comm_msg on the shell channel. It creates a header from the
 * session, type and schema, and a content object holding comm_id and data. It then hands these,
 * together with the buffers, to JupyterMessageBuilderBase.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jackson

class JupyterCommMessageBuilder(
  sessionId: String? = null,
  channel: JupyterMessageChannel = JupyterMessageChannel.SHELL,
  messageType: JupyterMessageType = JupyterMessageType.COMM_MSG,
  data: JsonNode,
  commId: String,
  schema: JupyterProtocolSchema = createProtocolSchema(),
  buffers: List<ByteArray> = emptyList(),
) : JupyterMessageBuilderBase(createHeader(sessionId, messageType, schema),
                              null,
                              buffers,
                              jackson.createObjectNode().also { content ->
                                content.put("comm_id", commId)
                                /**
                                 * The explicit type argument is needed because ObjectNode.set is
                                 * generic in its return type.
                                 */
                                content.set<JsonNode>("data", data)
                              },
                              channel,
                              schema)
