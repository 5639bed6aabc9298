/*
 * Decides whether a notebook's Jupyter connection counts as remote, and looks up the server object
 * for a file. If a runtime is registered for the file, a visitor answers per runtime kind;
 * otherwise the guessed module connection settings decide. Locality of a URL is a plain substring
 * check against loopback host names, and when isPyCharmDS() holds, other rules replace that check.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.isPyCharmDS
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.getConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers

fun isRemoteJupyterServerSettings(project: Project, virtualFile: VirtualFile?): Boolean {
  // A null file gives a null runtime here, so the answer falls through to the guessed settings.
  val notebookSettings = virtualFile?.let { JupyterRuntimeService.getInstance(project).getRuntime(it) }
  return if (notebookSettings != null) {
    notebookSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Boolean> {
      override fun visit(settings: JupyterNotebookOfflineSettings): Boolean = settings.connectionSettings.isRemote()
      override fun visit(settings: JupyterNotebookSessionSettings): Boolean = !settings.session.jupyterServer.connectionParameters.isLocal()
      // Sessions on a managed server are always treated as local.
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): Boolean = false
    })
  }
  else {
    val guessedConnectionSettings = JupyterConnectionParametersSettings.guessConnectionSettings(project, virtualFile)
    guessedConnectionSettings.isRemote()
  }
}

fun getJupyterServer(project: Project, virtualFile: VirtualFile?): JupyterServer? {
  val guessedConnectionSettings = JupyterConnectionParametersSettings.guessConnectionSettings(project, virtualFile)
  // Returns null without asking JupyterServers when no parameters can be resolved for the guessed
  // settings.
  val effectiveConnectionParameters = guessedConnectionSettings.getConnectionParameters(project, virtualFile) ?: return null
  return JupyterServers.getInstance().getServer(effectiveConnectionParameters)
}

internal fun JupyterModuleConnectionSettings.isRemote(): Boolean = when (this) {
  is ManagedServerJupyterModuleConnectionSettings -> false
  is ConfiguredServerJupyterModuleConnectionSettings -> isPyCharmDS() || !(this.url.isLocalUrlString())
}

/**
 * When isPyCharmDS() is true, only the managed flag decides and the URL is ignored.
 */
internal fun JupyterConnectionParameters.isLocal(): Boolean = if (isPyCharmDS()) managed else urlString.isLocalUrlString()

private fun String.isLocalUrlString() = listOf("localhost", "127.0.0.1").any { contains(it) }
