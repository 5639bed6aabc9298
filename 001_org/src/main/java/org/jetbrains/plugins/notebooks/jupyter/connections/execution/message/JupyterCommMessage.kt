/*
 * Reads comm fields from a wrapped message's content: comm_id, the data object, whether
 * data.method equals update, and data.state with its msg_id.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode

class JupyterCommMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {

  val commId: String
    get() = messageContent.get("comm_id").asText()

  val data: JsonNode
    get() = messageContent.get("data")

  /**
   * The safe call turns a missing method into false instead of an exception.
   */
  val update: Boolean
    get() = data.get("method")?.asText() == "update"

  val state
    get() = data.get("state")

  val msgId: String?
    get() = state.get("msg_id")?.asText()
}
