/*
 * Builds a Jupyter debug_request message for the control channel around a JSON content node
 * supplied by the caller. The header is made once, in the superclass constructor call, from the
 * session id, the DEBUG_REQUEST type and the schema. The same schema instance goes to both the
 * header and the message.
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
 * Content is a var, so it can be replaced later to change the body, but the header already built
 * is not updated.
 */
class JupyterDebugRequestMessageBuilder(override var content: ObjectNode,
                                        sessionId: String? = null,
                                        schema: JupyterProtocolSchema = createProtocolSchema(),
) : JupyterMessageBuilderBase(header = createHeader(sessionId, JupyterMessageType.DEBUG_REQUEST, schema),
                              content = content,
                              channel = JupyterMessageChannel.CONTROL,
                              schema = schema)
