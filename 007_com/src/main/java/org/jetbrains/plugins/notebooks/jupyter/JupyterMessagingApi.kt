/*
 * Builds a Jupyter comm message for a notebook session. The payload and comm id go into a comm
 * message builder, and the header carries the session id and a message type parsed from a string.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.createHeader
import java.util.Locale

fun buildCommMessage(session: JupyterNotebookSession,
                     commId: String,
                     messageType: String,
                     data: JsonNode): JupyterMessage {
  val builder = JupyterCommMessageBuilder(data = data, commId = commId)
  // Upper-casing with Locale.US lets lower-case type names match the enum constants whatever the
  // default locale is. A name with no matching constant makes valueOf throw
  // IllegalArgumentException.
  builder.header = createHeader(session.sessionId, JupyterMessageType.valueOf(messageType.toUpperCase(Locale.US)))
  return builder.build()
}
