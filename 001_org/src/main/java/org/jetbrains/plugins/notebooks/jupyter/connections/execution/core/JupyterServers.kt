/*
 * Declares the application-wide registry of servers keyed by connection parameters, with reset and
 * disposal; instance fetches the implementation from the application's service container.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

interface JupyterServers : Disposable {
  fun getServer(connectionParameters: JupyterConnectionParameters): JupyterServer

  fun reset()

  companion object {
    val instance: JupyterServers
      get() = ApplicationManager.getApplication().getService(JupyterServers::class.java)
  }
}
