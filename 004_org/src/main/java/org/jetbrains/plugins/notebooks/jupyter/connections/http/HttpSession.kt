/*
 * Defines how notebook code issues HTTP requests and opens WebSocket clients against a Jupyter
 * server. Callers build a Request, pass it to the suspending execute, or to executeSync from
 * non-coroutine code, and receive a Response. The Factory builds the default implementation and
 * hands it to the connection's auth handler.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import java.io.InputStream
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage

/**
 * All requests from the Jupyter notebook will be made using the specified session.
 */
interface HttpSession {

  val baseURI: URI

  suspend fun execute(request: Request): Response

  /**
   * Uses runBlocking, so the calling thread stays blocked until the suspending execute returns a
   * Response or throws.
   */
  fun executeSync(request: Request): Response = runBlocking { execute(request) }

  fun createWebSocketClient(wsUri: URI, onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient

  val xsrfToken: String?

  enum class Method {
    DELETE, GET, PATCH, POST, PUT,
  }

  data class Request(
    val method: Method,
    val uri: URI,
    val headers: Collection<Pair<String, String>> = emptyList(),
    val body: InputStream? = null,
    val context: Context = Context(),
  ) {

    data class Context(
      val mayInteractUi: Boolean = true,
    )

  }

  data class Response(
    /** The status code of the Response */
    val statusCode: Int,
    /** The headers of the Response */
    val headers: Collection<Pair<String, String>>,
    /** The body of the Response */
    val body: InputStream,
  )

  companion object Factory {

    /**
     * DefaultHttpSession is built first and passed to the auth handler's httpSessionWrapper;
     * whatever session that returns is what callers receive.
     */
    fun create(connectionParameters: JupyterConnectionParameters): HttpSession =
      connectionParameters.authHandler.httpSessionWrapper(connectionParameters, DefaultHttpSession(connectionParameters))

  }

}
