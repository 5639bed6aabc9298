/*
 * Sends HTTP requests to a Jupyter server through an Apache fluent Executor and opens WebSocket
 * clients that carry the same session credentials. All requests share one cookie store, so cookies
 * set by responses, including the _xsrf cookie, are sent on later requests and copied into
 * WebSocket headers. execute builds a request from the method, headers, XSRF token and body, and
 * logs it with a sequential trace id. It then runs the blocking call on the IO dispatcher and
 * converts the reply into an HttpSession.Response.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.fluent.Executor
import org.apache.http.client.fluent.Request
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.client.HttpClients
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClientImpl
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.WebSocketMessage
import java.io.ByteArrayInputStream
import java.net.URI
import java.util.concurrent.atomic.AtomicLong

class DefaultHttpSession(private val connectionParameters: JupyterConnectionParameters) : HttpSession {
  private val queryCounter = AtomicLong()
  private val cookieStore = BasicCookieStore()
  /**
   * Redirects are not followed, so a 3xx reply reaches the caller unchanged; the shared cookie
   * store keeps session cookies across calls.
   */
  private val httpRequestsExecutor = Executor
    .newInstance(HttpClients
                   .custom()
                   .disableRedirectHandling()
                   .setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build())
                   .build())
    .use(cookieStore)

  override val baseURI get() = connectionParameters.url.toURI()

  /**
   * Null until a response has set an _xsrf cookie; the store is searched again on each read.
   */
  override val xsrfToken get() = cookieStore.cookies.find { it.name == "_xsrf" }?.value

  override suspend fun execute(request: HttpSession.Request): HttpSession.Response {
    val httpRequest = when (request.method) {
      HttpSession.Method.DELETE -> Request.Delete(request.uri)
      HttpSession.Method.GET -> Request.Get(request.uri)
      HttpSession.Method.PATCH -> Request.Patch(request.uri)
      HttpSession.Method.POST -> Request.Post(request.uri)
      HttpSession.Method.PUT -> Request.Put(request.uri)
    }
    request.headers.forEach { (name, value) ->
      httpRequest.addHeader(name, value)
    }
    xsrfToken?.let { token ->
      httpRequest.addHeader("X-XSRFToken", token)
    }
    request.body?.let { body ->
      httpRequest.bodyStream(body)
    }

    // Pairs the request log line with its response line; the first request gets 0, the next 1.
    val traceId: Long = queryCounter.getAndIncrement()
    // In unit-test mode, traffic is always logged at info level; otherwise it is logged only when
    // debug is enabled.
    if (ApplicationManager.getApplication()?.isUnitTestMode == true) {
      LOG.info("Executing #$traceId ${request.getObfuscated()}")
    }
    else {
      if (LOG.isDebugEnabled) {
        LOG.debug("Executing #$traceId ${request.getObfuscated()}")
      }
    }

    // The blocking Apache call runs on the IO dispatcher so the suspending caller's thread is not
    // held.
    return withContext(Dispatchers.IO) {
      try {
        val response = httpRequestsExecutor.execute(httpRequest).returnResponse()
        // Header names are lowercased, so "Content-Type" becomes "content-type"; a reply without
        // an entity gets an empty stream.
        val httpResponse = HttpSession.Response(response.statusLine.statusCode,
                                                response.allHeaders.map { it.name.toLowerCase() to it.value },
                                                response.entity?.content ?: ByteArrayInputStream(byteArrayOf()))
        if (ApplicationManager.getApplication()?.isUnitTestMode == true) {
          LOG.info("Got response #$traceId ${httpResponse.getObfuscated()}")
        }
        else {
          if (LOG.isDebugEnabled) {
            LOG.debug("Got response #$traceId ${httpResponse.getObfuscated()}")
          }
        }
        httpResponse
      }
      catch (e: Throwable) {
        // Attach the request description to the failure before rethrowing it
        e.addSuppressed(unhandledResponseError("", request, null))
        throw e
      }
    }
  }

  override fun createWebSocketClient(wsUri: URI, onMessage: (WebSocketMessage) -> Unit): JupyterWebSocketClient {
    // The WebSocket client does not use the Executor, so cookies are copied by hand; cookies a=1
    // and _xsrf=t give "a=1; _xsrf=t".
    val wsHeaders = HashMap<String, String>().apply {
      val headers = this
      xsrfToken?.let { token ->
        headers["X-XSRFToken"] = token
      }
      headers["Cookie"] = cookieStore.cookies.joinToString("; ") { cookie ->
        "${cookie.name}=${cookie.value}"
      }
    }
    return JupyterWebSocketClientImpl(wsUri, wsHeaders, onMessage = { message -> onMessage(message) })
  }

  companion object {
    private val LOG = Logger.getInstance(DefaultHttpSession::class.java)
  }
}
