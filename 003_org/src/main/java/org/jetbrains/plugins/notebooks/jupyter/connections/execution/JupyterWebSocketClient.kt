/*
 * Holds the shared logger for the web socket client and builds the text reported when its
 * connection closes.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.NlsSafe
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

/**
 * 101 is the HTTP Switching Protocols status that a successful WebSocket handshake returns.
 */
private const val WS_OK_CODE = 101

internal val LOG = Logger.getInstance(JupyterWebSocketClient::class.java)

@Nls
internal fun buildOnCloseMessage(code: Int, @NlsSafe reason: String?, remote: Boolean): String {
  // Null or empty reason gives a localized message naming the code and side, e.g. code 1006 with
  // remote true gives the remote-side text with "1006".
  return when (reason) {
    null, "" -> if (remote) JupyterBundle.message("jupyter.remote.side.closed.connection.with.code",
                                                  code.toString())
                else JupyterBundle.message("jupyter.local.side.closed.connection.with.code",
                                           code.toString())
    else -> reason
  }
}
