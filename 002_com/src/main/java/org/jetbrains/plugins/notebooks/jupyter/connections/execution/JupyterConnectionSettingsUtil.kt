/*
 * Decides which Jupyter server a notebook file uses and whether that server is remote.
 * isRemoteJupyterServerSettings asks the file's runtime settings through a visitor. With no file
 * or no runtime, it falls back to guessed connection parameters. getJupyterServer uses the guessed
 * parameters unless they denote the managed server; in that case it takes the parameters of the
 * module's started managed server and looks them up in JupyterServers. A URL counts as local when
 * it contains localhost or 127.0.0.1.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

/**
 * Answers whether the Jupyter Server used for the file is a remote one.
 */
fun isRemoteJupyterServerSettings(project: Project, virtualFile: VirtualFile?): Boolean {
  // Managed-server sessions always count as not remote. Offline and live sessions decide by their
  // parameters' URL.
  return (virtualFile?.let { file -> JupyterRuntimeService.getInstance(project).getRuntime(file) })?.accept(object : JupyterNotebookRuntimeSettings.Visitor<Boolean> {
    override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) = false

    override fun visit(settings: JupyterNotebookOfflineSettings) = !settings.connectionParameters.isLocal

    override fun visit(settings: JupyterNotebookSessionSettings) = !settings.session.jupyterServer.connectionParameters.isLocal
  })
         ?: run {
           // This fallback also runs when virtualFile is null.
           val connectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, virtualFile)
           !isManagedServerParameters(connectionParameters) && !connectionParameters.isLocal
         }

}

fun getJupyterServer(project: Project, virtualFile: VirtualFile?): JupyterServer? {
  return JupyterConnectionParametersSettings.guessConnectionParameters(project, virtualFile).let { guessedConnectionParameters ->
    if (!isManagedServerParameters(guessedConnectionParameters)) {
      guessedConnectionParameters
    }
    else {
      // Managed parameters need a file that belongs to a module, otherwise the result is null.
      virtualFile
        ?.let { ModuleUtilCore.findModuleForFile(it, project) }
        ?.let(::getManagedServerEffectiveConnectionParameters)
    }
  }?.let { JupyterServers.getInstance().getServer(it) }
}

private fun isManagedServerParameters(guessedConnectionParameters: JupyterConnectionParameters): Boolean =
  guessedConnectionParameters.managed && guessedConnectionParameters.urlString == "undefined"

private fun getManagedServerEffectiveConnectionParameters(module: Module): JupyterConnectionParameters? =
  JupyterServerService.getInstance(module.project)
    .getCurrentExecution(module)
    ?.state
    ?.accept(
      object : JupyterServerState.Visitor<JupyterConnectionParameters?> {

        // Only a started server yields parameters. Stopped, starting and finished states give
        // null, so getJupyterServer returns null and logInAndExecuteCode stops.
        override fun visit(state: JupyterServerStopped): JupyterConnectionParameters? {
          return null
        }

        override fun visit(state: JupyterServerStarting): JupyterConnectionParameters? {
          return null
        }

        override fun visit(state: JupyterServerStarted): JupyterConnectionParameters? {
          return state.connectionParameters
        }

        override fun visit(state: JupyterServerFinished): JupyterConnectionParameters? {
          return null
        }
      }
    )

val JupyterConnectionParameters.isLocal: Boolean
  get() = listOf("localhost", "127.0.0.1").any {
    urlString.contains(it)
  }
