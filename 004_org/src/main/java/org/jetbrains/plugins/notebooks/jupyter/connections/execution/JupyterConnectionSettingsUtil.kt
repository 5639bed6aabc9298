/*
 * Decides whether a notebook's Jupyter connection counts as local or remote, and finds the server
 * for a file. `isRemoteJupyterServerSettings` asks the file's current runtime through a visitor
 * and falls back to guessed connection settings when there is no file or runtime. In PyCharm DS,
 * configured servers always count as remote.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.connections.getConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.isPyCharmDS

fun isRemoteJupyterServerSettings(project: Project, virtualFile: VirtualFile?): Boolean {
  return (virtualFile?.let { JupyterRuntimeService.getInstance(project).getRuntime(virtualFile) }
    ?. accept(object: JupyterNotebookRuntimeSettings.Visitor<Boolean> {
      override fun visit(settings: JupyterNotebookSessionSettings): Boolean {
        return !settings.session.jupyterServer.connectionParameters.isLocal()
      }
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): Boolean {
        return false
      }
      override fun visit(settings: JupyterNotebookOfflineSettings): Boolean {
        return settings.connectionSettings.isRemote()
      }
    })
  ?: JupyterConnectionParametersSettings.guessConnectionSettings(project, virtualFile).isRemote())
}

/**
 * Managed servers are never remote; a configured server is remote under PyCharm DS, or when its
 * URL is not local.
 */
fun JupyterModuleConnectionSettings.isRemote(): Boolean = when (this) {
  is ManagedServerJupyterModuleConnectionSettings -> false
  is ConfiguredServerJupyterModuleConnectionSettings -> isPyCharmDS() || !isLocalUrlString(url)
}

/**
 * Under PyCharm DS only the `managed` flag decides; otherwise the URL text does.
 */
fun JupyterConnectionParameters.isLocal(): Boolean {
  return if (isPyCharmDS()) {
    managed
  }
  else {
    isLocalUrlString(urlString)
  }
}

private fun isLocalUrlString(urlString: String): Boolean = listOf("localhost", "127.0.0.1").any { it in urlString }

/**
 * Returns null when no connection parameters can be derived; otherwise returns the server
 * registered for those parameters.
 */
fun getJupyterServer(project: Project, virtualFile: VirtualFile?): JupyterServer? {
  return JupyterConnectionParametersSettings
    .guessConnectionSettings(project, virtualFile)
    .getConnectionParameters(project, virtualFile)
    ?.let(JupyterServers.instance::getServer)
}
