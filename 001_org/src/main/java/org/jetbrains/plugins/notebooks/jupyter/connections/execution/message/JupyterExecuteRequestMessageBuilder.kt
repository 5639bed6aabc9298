/*
 * Builds an execute request for the shell channel, with a header made from the optional session
 * id, the EXECUTE_REQUEST type and the schema, and content made from the source and the silent
 * flag.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterExecuteRequestMessageBuilder(source: String,
                                          sessionId: String? = null,
                                          schema: JupyterProtocolSchema = createProtocolSchema(),
                                          silent: Boolean)
  : JupyterMessageBuilderBase(header = createHeader(sessionId, JupyterMessageType.EXECUTE_REQUEST, schema),
                              content = createExecuteRequestContent(source, silent),
                              channel = JupyterMessageChannel.SHELL,
                              schema = schema)
