/*
 * Wraps a plain string as a WebSocket message payload.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class StringWebSocketMessage(val string: String) : WebSocketMessage()
