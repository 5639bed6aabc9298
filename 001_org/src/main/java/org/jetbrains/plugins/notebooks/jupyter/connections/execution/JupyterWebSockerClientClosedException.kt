package org.jetbrains.plugins.notebooks.jupyter.connections.execution

/**
 * A send on a WebSocket client that was closed.
 */
class JupyterWebSockerClientClosedException : JupyterExecutionException("WebSocket client is closed")
