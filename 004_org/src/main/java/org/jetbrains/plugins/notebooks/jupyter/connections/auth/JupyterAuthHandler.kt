package org.jetbrains.plugins.notebooks.jupyter.connections.auth

import com.intellij.util.Url
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession

/**
 * How a Jupyter server is logged into: wraps the plain HTTP session of a connection and saves what it needs to log in again.
 */
interface JupyterAuthHandler {
  fun getType(): String

  /** The URL with what a user may be shown or given. */
  fun shareableUrl(url: Url): Url

  fun save(): Map<String, String>

  fun httpSessionWrapper(connectionParameters: JupyterConnectionParameters, originalHttpSession: HttpSession): HttpSession
}
