/*
 * Decides whether a notebook's Jupyter connection points at a remote server, and finds the server
 * object for a file. A runtime already attached to the file takes precedence, and its settings
 * type is dispatched through a visitor. Only when the file has no runtime are the project's
 * guessed connection settings consulted. A direct connection counts as local by resolving its URI
 * host and checking for a wildcard or loopback address, so the check may do a DNS lookup.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.net.InetAddress
import java.net.UnknownHostException
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.connections.getConnectionParameters

/**
 * A null virtualFile skips the runtime lookup entirely, so the guessed project settings alone
 * decide the answer.
 */
fun isRemoteJupyterServerSettings(project: Project, virtualFile: VirtualFile?): Boolean {
  val notebookSettings = virtualFile?.let {
    JupyterRuntimeService.getInstance(project).getRuntime(virtualFile)
  }
  if (notebookSettings != null) {
    return notebookSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Boolean> {
      override fun visit(settings: JupyterNotebookOfflineSettings): Boolean {
        return settings.connectionSettings.isRemote
      }

      override fun visit(settings: JupyterNotebookSessionSettings): Boolean {
        // Live sessions are judged by the parameters of the server they are actually connected to,
        // not by the saved settings.
        return !settings.session.jupyterServer.connectionParameters.isLocal
      }

      // A managed server is never reported as remote.
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): Boolean {
        return false
      }
    })
  }
  // Reached only when the file has no runtime.
  val connectionSettings = JupyterConnectionParametersSettings.getInstance(project).guessConnectionSettings(project, virtualFile)
  return connectionSettings.isRemote
}

fun getJupyterServer(project: Project, virtualFile: VirtualFile?): JupyterServer? {
  val connectionSettings = JupyterConnectionParametersSettings.getInstance(project).guessConnectionSettings(project, virtualFile)
  val connectionParameters = getConnectionParameters(connectionSettings, project, virtualFile)
  // Returns null when no connection parameters can be derived from the guessed settings; otherwise
  // the server registry decides.
  return connectionParameters?.let { JupyterServers.getInstance().getServer(it) } 
}

/**
 * Configured servers are remote unless their parameters resolve to a local address; managed
 * servers are never remote.
 */
val JupyterModuleConnectionSettings.isRemote: Boolean
  get() = when (this) {
    is ConfiguredServerJupyterModuleConnectionSettings -> !isLocal
    is ManagedServerJupyterModuleConnectionSettings -> false
  }

val JupyterConnectionParameters.isLocal: Boolean
  get() = when (val location = location) {
    is JupyterConnectionParameters.Location.Direct -> {
      try {
        InetAddress.getByName(location.uri.host).let { it.isAnyLocalAddress || it.isLoopbackAddress }
      }
      catch (e: Exception) {
        // A host that can't be resolved or checked isn't treated as local
        when (e) {
          is UnknownHostException, is SecurityException -> false
          else -> throw e
        }
      }
    }
    is JupyterConnectionParameters.Location.Tunneled -> false
  }
