/*
 * Builds a comm message for a notebook session: the data is attached under the comm id, then a
 * header with the session id and the message type is set before building.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.fasterxml.jackson.databind.JsonNode
import java.util.Locale
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.createHeader

fun buildCommMessage(session: JupyterNotebookSession, commId: String, messageType: String, data: JsonNode): JupyterMessage {
  val builder = JupyterCommMessageBuilder(data = data, commId = commId)
  // Upper-casing with Locale.US avoids locale-specific case rules, so "comm_open" would become
  // COMM_OPEN. valueOf throws IllegalArgumentException when no JupyterMessageType constant has
  // that name.
  builder.header = createHeader(session.sessionId, JupyterMessageType.valueOf(messageType.toUpperCase(Locale.US)))
  return builder.build()
}
