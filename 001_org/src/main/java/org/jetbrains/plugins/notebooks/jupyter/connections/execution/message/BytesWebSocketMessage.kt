/*
 * Wraps a binary WebSocket payload as a ByteBuffer within the WebSocketMessage hierarchy.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import java.nio.ByteBuffer

class BytesWebSocketMessage(val bytes: ByteBuffer) : WebSocketMessage()
