/*
 * Holds the settings for a module that connects to a user-configured Jupyter server: the server's
 * URL string and its auth handler.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler

data class ConfiguredServerJupyterModuleConnectionSettings(
  val url: String,
  val authHandler: JupyterAuthHandler,
) : JupyterModuleConnectionSettings() {
  /**
   * Parsed lazily on first access, not at construction. The !! throws if parsing returns null, so
   * a malformed url fails at this point.
   */
  val parsedUrl: Url by lazy { Urls.parseEncoded(url)!! }
  /**
   * Calls the generated data-class copy, so the new instance shares the same authHandler
   * reference.
   */
  override fun copy(): JupyterModuleConnectionSettings = copy(url)
}
