package org.jetbrains.plugins.notebooks.jupyter.connections.http

import java.io.InputStream
import java.net.URI

import kotlinx.coroutines.runBlocking

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage

/**
 * An abstraction layer for running HTTP requests in IDE. Factory wraps a
 * [DefaultHttpSession] with the session wrapper of the connection's auth handler.
 *
 * The interface is not complete, it provides the only methods required
 * for connections.
 */
interface HttpSession {

  /**
   * Headers are a collection of pairs rather than a map, so the same header name may appear more
   * than once.
   */
  data class Request(
    val method: Method,
    val uri: URI,
    val headers: Collection<Pair<String, String>> = listOf(),
    val body: InputStream? = null,
    val context: Context = Context()) {

    data class Context(
      /**
       * If true, HttpClient may interact with user to resolve HTTP requests.
       */
      val mayInteractUi: Boolean = true)
  }

  data class Response(
    val statusCode: Int,
    val headers: Collection<Pair<String, String>>,
    val body: InputStream
  )

  enum class Method {
    DELETE, GET, PATCH, POST, PUT
  }

  val baseURI: URI

  /**
   * Runs a request
   */
  suspend fun execute(request: Request): Response

  /**
   * Runs a request synchronously
   */
  @JvmDefault
  fun executeSync(request: Request): Response = runBlocking {
    // runBlocking holds the calling thread until the request completes, so a slow server stalls
    // whichever thread calls this.
    execute(request)
  }

  /**
   * Creates a websocket client to connect to the given URI.
   *
   * @see [JupyterWebSocketClient]
   */
  fun createWebSocketClient(
    wsUri: URI,
    onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient

  /**
   * Gets the current XSRF token
   */
  fun getXsrfToken(): String?

  companion object Factory {
    fun create(connectionParameters: JupyterConnectionParameters): HttpSession {
      val authHandler = connectionParameters.authHandler
      // Every session made here is the auth handler's wrapper around DefaultHttpSession, so auth
      // handling applies to all requests and websocket clients created through it.
      return authHandler.httpSessionWrapper(connectionParameters, DefaultHttpSession(connectionParameters))
    }
  }
}
