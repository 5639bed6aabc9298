/*
 * Holds the editable settings for reaching one Jupyter server: the address text, three flags, an
 * auth handler and optional server and executable paths. The address lives only as a string and is
 * parsed again on every read of url, uri or platformUrl, so a change to urlString shows on the
 * next read.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.util.NlsSafe
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler
import java.net.URI
import java.net.URL

data class JupyterConnectionParameters (
  @NlsSafe var urlString: String = JupyterBundle.message("jupyter.default.url.string"),
  var readOnly: Boolean = false,
  var discovered: Boolean = false,
  var managed: Boolean = false,
  var authHandler: JupyterAuthHandler = JupyterNotebookAuthHandler(null),
  var serverPath: String? = null,
  var executablePath: String? = null
) {
  @Deprecated(
    message = "java.net.URL is not recommented for usage since its equals() and hashCode() can trigger a DNS request.",
  )
  val url: URL
    get() = URL(urlString)

  /**
   * URI.create throws IllegalArgumentException for a malformed string, so a bad address fails when
   * this is read, not when urlString is set.
   */
  val uri: URI
    get() = URI.create(urlString)

  val platformUrl: Url
    get() = Urls.newFromEncoded(urlString)

  /** The folder a server serves: one of this machine, or one on a run target. */
  sealed class ServerPath {
    data class Local(val path: java.nio.file.Path) : ServerPath()
    data class Targeted(val path: String) : ServerPath()
  }
}
