/*
 * Base runtime exception for REST failures, keeping the HTTP status code received.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

open class JupyterRestClientException(
  val code: Int,
  message: String,
) : RuntimeException(message)
