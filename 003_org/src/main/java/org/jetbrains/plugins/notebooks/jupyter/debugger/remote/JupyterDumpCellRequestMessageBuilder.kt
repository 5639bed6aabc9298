/*
 * Wraps a JSON content node as a debug_request message sent on the control channel, with a header
 * built from the session id and the given schema. Its type, channel and header setup match
 * JupyterDebugRequestMessageBuilder exactly, so only the content node sets what the message
 * carries.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageBuilderBase
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterProtocolSchema
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.createHeader
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.createProtocolSchema

/**
 * Content can still be reassigned after construction, and the header is not rebuilt when it
 * changes.
 */
class JupyterDumpCellRequestMessageBuilder(
    override var content: ObjectNode,
    sessionId: String? = null,
    schema: JupyterProtocolSchema = createProtocolSchema(),
) : JupyterMessageBuilderBase(header = createHeader(sessionId, JupyterMessageType.DEBUG_REQUEST, schema),
                              content = content,
                              channel = JupyterMessageChannel.CONTROL,
                              schema = schema)
