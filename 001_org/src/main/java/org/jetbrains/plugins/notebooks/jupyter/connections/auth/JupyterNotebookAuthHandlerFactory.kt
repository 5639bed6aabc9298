/*
 * Creates notebook auth handlers either from saved state, which needs a "token" string entry, or
 * from a server reply. There a token in the URL wins, and a recognized login page yields a handler
 * without a token.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.util.Url
import org.apache.http.HttpResponse

class JupyterNotebookAuthHandlerFactory : JupyterAuthHandler.Factory<JupyterNotebookAuthHandler> {

  override val type: String
    get() = "notebook"

  override fun load(params: Map<String, Any?>): JupyterNotebookAuthHandler? {
    val token = params["token"] as? String
    return token?.let { JupyterNotebookAuthHandler(it) }
  }

  override fun match(url: Url, response: HttpResponse): JupyterNotebookAuthHandler? {
    val token = getToken(url)
    if (token != null)
      return JupyterNotebookAuthHandler(token)
    return if (looksLikeJupyterNotebookLoginPage(response))
      JupyterNotebookAuthHandler(null)  // need to enter password or token
    else null
  }
}
