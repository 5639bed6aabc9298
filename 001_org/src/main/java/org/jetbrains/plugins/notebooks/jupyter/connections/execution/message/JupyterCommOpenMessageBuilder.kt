/*
 * Builds a comm_open message, by default on the shell channel, with content holding comm_id,
 * target_name and data; data defaults to an empty object. No binary buffers are attached. Header
 * creation and final assembly go through the same base class as the other builders.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jackson

class JupyterCommOpenMessageBuilder(
  sessionId: String? = null,
  channel: JupyterMessageChannel = JupyterMessageChannel.SHELL,
  messageType: JupyterMessageType = JupyterMessageType.COMM_OPEN,
  targetName: String,
  data: JsonNode = jackson.createObjectNode(),
  commId: String,
  schema: JupyterProtocolSchema = createProtocolSchema(),
) : JupyterMessageBuilderBase(createHeader(sessionId, messageType, schema),
                              null,
                              emptyList(),
                              jackson.createObjectNode().also { content ->
                                content.put("comm_id", commId)
                                /**
                                 * target_name tells the kernel which registered comm target should
                                 * handle the new comm.
                                 */
                                content.put("target_name", targetName)
                                content.set<JsonNode>("data", data)
                              },
                              channel,
                              schema)
