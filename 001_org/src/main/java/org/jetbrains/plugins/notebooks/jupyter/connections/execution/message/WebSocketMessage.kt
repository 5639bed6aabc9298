package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/**
 * A frame of the kernel channels WebSocket: text (StringWebSocketMessage) or binary (BytesWebSocketMessage).
 */
sealed class WebSocketMessage
