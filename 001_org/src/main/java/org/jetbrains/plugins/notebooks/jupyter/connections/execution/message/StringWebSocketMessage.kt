/*
 * A WebSocketMessage subtype whose only payload is one string.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class StringWebSocketMessage(val string: String) : WebSocketMessage()
