package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

/**
 * Wrapper for a message to be sent via WebSocket, includes a type property.
 *
 * @property type The type of the message.
 */
open class JupyterJCefWsMessageWrapper(val type: String)
