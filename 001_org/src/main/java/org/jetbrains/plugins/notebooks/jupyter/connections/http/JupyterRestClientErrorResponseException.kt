/*
 * Adds the server's reported traceback to the status code and message.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

class JupyterRestClientErrorResponseException(
  code: Int,
  message: String,
  val traceback: String?,
) : JupyterRestClientException(code, message)
