package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jackson

/**
 * The answer to a kernel's input_request: an INPUT_REPLY on the stdin channel carrying the value
 * the user typed.
 */
class JupyterInputReplyMessageBuilder(value: String,
                                      sessionId: String? = null,
                                      schema: JupyterProtocolSchema = createProtocolSchema()) : JupyterMessageBuilderBase(
  createHeader(sessionId, JupyterMessageType.INPUT_REPLY, schema), null, emptyList(),
  createInputReplyContent(value),
  JupyterMessageChannel.STDIN,
  schema
)

private fun createInputReplyContent(value: String): ObjectNode =
  jackson.createObjectNode().also {
    it.put("value", value)
  }
