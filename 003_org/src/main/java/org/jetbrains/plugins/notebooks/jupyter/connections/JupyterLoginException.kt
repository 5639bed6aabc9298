/*
 * Exception for Jupyter authentication that was either cancelled or failed, with a fixed English
 * message and a localized message from JupyterBundle.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterLoginException(private val url: String, private val cancelled: Boolean) : RuntimeException("Authentication at $url ${if (cancelled) "cancelled" else "failed"}") {
  /**
   * toASCIIString percent-encodes non-ASCII characters, so the URL in the message stays ASCII.
   */
  constructor(location: JupyterConnectionParameters.Location, cancelled: Boolean) : this(location.uri.toASCIIString(), cancelled)

  override fun getLocalizedMessage(): String =
    if (cancelled) {
      JupyterBundle.getMessage("jupyter.login.exception.cancelled", url)
    }
    else {
      JupyterBundle.getMessage("jupyter.login.exception.failed", url)
    }
}
