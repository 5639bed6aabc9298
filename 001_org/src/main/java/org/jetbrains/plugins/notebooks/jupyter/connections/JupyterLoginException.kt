/*
 * Reports a failed or cancelled Jupyter login. The plain message is fixed English, while
 * getLocalizedMessage picks a bundle message by the cancelled flag, passing the URL.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterLoginException(private val url: String, private val cancelled: Boolean) :
  RuntimeException("Authentication at $url ${if (cancelled) "cancelled" else "failed"}") {

  override fun getLocalizedMessage(): String =
    if (cancelled) JupyterBundle.getMessage("jupyter.login.exception.cancelled", url)
    else JupyterBundle.getMessage("jupyter.login.exception.failed", url)
}
