/*
 * Holds mutable connection parameters for one Jupyter server. The URL is kept as a string and
 * converted to a java.net.URL or a platform Url afresh on each access.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.util.Url
import com.intellij.util.Urls
import java.net.MalformedURLException
import java.net.URL
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler

data class JupyterConnectionParameters(
  var urlString: String = "undefined",
  var readOnly: Boolean = false,
  var discovered: Boolean = false,
  var managed: Boolean = false,
  var authHandler: JupyterAuthHandler = JupyterNotebookAuthHandler(null),
  var serverPath: String? = null,
  var executablePath: String? = null
) {
  /**
   * Builds a new URL on every read. The default "undefined" has no protocol, so reading url before
   * urlString is set throws MalformedURLException.
   */
  @get:Throws(MalformedURLException::class)
  val url: URL
    get() = URL(urlString)

  val platformUrl: Url
    get() = Urls.newFromEncoded(urlString)
}
