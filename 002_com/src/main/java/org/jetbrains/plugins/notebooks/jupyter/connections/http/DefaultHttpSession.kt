/*
 * Runs HTTP calls against the Jupyter server through one executor whose client keeps cookies in a
 * single store under the standard cookie policy. Cookies the server sets land in that store, and
 * every header read rebuilds auth headers from it and the connection token.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import java.net.URI
import org.apache.http.client.fluent.Executor
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.config.RequestConfig
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.client.HttpClients
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

/**
 * Default class for executing HTTP calls
 */
class DefaultHttpSession(
  private val connectionParameters: JupyterConnectionParameters,
) : HttpSession {
  private val cookieStore = BasicCookieStore()

  /**
   * Read on each access, so it follows the current connection parameters.
   */
  override val baseURI: URI
    get() = connectionParameters.url.toURI()

  /**
   * use(cookieStore) makes requests share the store that cookies and httpHeaders read.
   */
  override val httpRequestsExecutor: Executor = Executor.newInstance(
    HttpClients.custom()
      .setDefaultRequestConfig(RequestConfig.custom()
        .setCookieSpec(CookieSpecs.STANDARD).build())
      .build()
  )
    .use(cookieStore)

  override val cookies: Map<String, String>
    get() = cookieStore.cookies.associate { it.name to it.value }

  override val httpHeaders: Map<String, String>
    get() {
      val httpHeaders = mutableMapOf<String, String>()
      cookies["_xsrf"]?.also {
        httpHeaders["X-XSRFToken"] = it
      }
      // A missing token, or the literal "undefined", adds no Authorization header.
      connectionParameters.token?.takeIf { it != "undefined" }?.also {
        httpHeaders["Authorization"] = "token $it"
      }
      return httpHeaders
    }
}
