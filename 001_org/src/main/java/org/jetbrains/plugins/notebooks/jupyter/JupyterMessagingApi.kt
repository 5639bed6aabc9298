/*
 * Builds a Jupyter comm message from a session, a comm id, a message type name and a JSON payload.
 * The header comes from the session id and the type name, and then the builder produces the
 * message.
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
                     data: JsonNode): JupyterMessage =
  JupyterCommMessageBuilder(data = data,
                            commId = commId).let {
    // The name is upper-cased with Locale.US, so casing does not depend on the default locale and
    // a lowercase name matches an upper-case constant. An unknown name makes valueOf throw
    // IllegalArgumentException.
    it.header = createHeader(session.getSessionId(), JupyterMessageType.valueOf(messageType.uppercase(Locale.US)))
    it.build()
  }
