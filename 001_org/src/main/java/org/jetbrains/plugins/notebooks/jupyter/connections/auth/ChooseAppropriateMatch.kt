/*
 * Adapts a URL and an HTTP response into a function that asks a given auth handler factory to
 * match them, yielding its handler or null.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.util.Url
import org.apache.http.client.methods.CloseableHttpResponse

private class ChooseAppropriateMatch(
  private val response: CloseableHttpResponse,
  private val factoryCompanion: JupyterAuthHandler.Factory.Companion,
  private val url: Url
) : (JupyterAuthHandler.Factory<*>) -> JupyterAuthHandler? {
  override fun invoke(factory: JupyterAuthHandler.Factory<*>): JupyterAuthHandler? = factory.match(url, response)
}
