/*
 * Helper functions that produce a message header, the JSON content of execute and complete
 * requests, and a default protocol schema.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

import org.jetbrains.plugins.notebooks.jackson

@Suppress("SpellCheckingInspection")
fun createHeader(sessionId: String?,
                 messageType: JupyterMessageType,
                 schema: JupyterProtocolSchema = createProtocolSchema()
): JupyterMessageHeader {

  // Because the builder's message id defaults to a random UUID, each call gives a header with a
  // new id.
  return JupyterMessageHeaderBuilderBase(session = sessionId, messageType = messageType, schema = schema).build()
}

internal fun createExecuteRequestContent(source: String, silent: Boolean): ObjectNode =
  jackson.createObjectNode().apply {
    put("code", source)
    put("silent", silent)
    // allow_stdin is always true, whatever the value of silent.
    put("allow_stdin", true)
  }

internal fun createCompleteRequestContent(code: String, cursorPos: Int): ObjectNode =
  jackson.createObjectNode().also {
    it.put("code", code)
    // cursorPos is written as given, with no check against the length of code.
    it.put("cursor_pos", cursorPos)
  }

internal fun createProtocolSchema() =
  JupyterProtocolSchemaFactory.createSchema()
