package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage

/**
 * The kernel channels WebSocket of a Jupyter session: sends messages, connecting on demand.
 */
interface JupyterWebSocketClient {
  fun send(content: WebSocketMessage)

  fun close()
}
