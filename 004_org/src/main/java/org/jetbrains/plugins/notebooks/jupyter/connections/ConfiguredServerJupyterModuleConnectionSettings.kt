package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler

/**
 * The Jupyter module will connect to a configured Jupyter server at [url].
 */
data class ConfiguredServerJupyterModuleConnectionSettings(
  val url: String,
  val authHandler: JupyterAuthHandler,
) : JupyterModuleConnectionSettings() {
  /**
   * Parsed on first access, not at construction; a url that parseEncoded rejects throws
   * NullPointerException here.
   */
  val parsedUrl: Url by lazy { Urls.parseEncoded(url)!! }

  override fun copy(): JupyterModuleConnectionSettings {
    // The copy shares the same authHandler instance.
    return copy(url = url, authHandler = authHandler)
  }
}
