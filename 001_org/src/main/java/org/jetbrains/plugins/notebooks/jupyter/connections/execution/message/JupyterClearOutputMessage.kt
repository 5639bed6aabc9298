/*
 * Views a clear-output message by delegating everything to the wrapped message and reading its
 * wait flag from the content.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterClearOutputMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {

  val wait: Boolean
    get() = messageContent["wait"].asBoolean()
}
