/*
 * Builds a complete_request on the shell channel with no buffers. createCompleteRequestContent
 * builds the content from the code and the cursor position where completions are wanted.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterCompleteRequestMessageBuilder(code: String,
                                           cursorPos: Int,
                                           sessionId: String? = null,
                                           schema: JupyterProtocolSchema = createProtocolSchema()) : JupyterMessageBuilderBase(
  createHeader(sessionId, JupyterMessageType.COMPLETE_REQUEST, schema), null, emptyList(),
  createCompleteRequestContent(code, cursorPos),
  JupyterMessageChannel.SHELL,
  schema
)
