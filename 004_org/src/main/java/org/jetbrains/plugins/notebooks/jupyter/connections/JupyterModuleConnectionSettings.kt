/*
 * Turns a module's Jupyter connection choice into concrete connection parameters. For a configured
 * server, its url and auth handler are copied into new parameters; for a managed server, they come
 * from the server service's current execution for the module. Both getConnectionParameters
 * variants only read existing state and return null when no module or no started server is found,
 * while getOrCreateConnectionParameters calls startManagedServer and blocks until the connection
 * is ready.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import java.util.concurrent.ExecutionException

/**
 * This class describes how [Module] instances connect to a Jupyter server.
 */
sealed class JupyterModuleConnectionSettings {
  abstract fun copy(): JupyterModuleConnectionSettings
}

fun JupyterModuleConnectionSettings.getConnectionParameters(project: Project, virtualFile: VirtualFile?): JupyterConnectionParameters? {
  return when (val settings = this@getConnectionParameters) {
    is ManagedServerJupyterModuleConnectionSettings -> {
      // Without a file there is no module to look up, so the managed case yields null; a file
      // outside every module also gives null.
      if (virtualFile == null) {
        null
      }
      else {
        ModuleUtilCore.findModuleForFile(virtualFile, project)?.getManagedServerEffectiveConnectionParameters()
      }
    }
    is ConfiguredServerJupyterModuleConnectionSettings -> JupyterConnectionParameters(urlString = settings.url, authHandler = settings.authHandler)
  }
}

fun JupyterModuleConnectionSettings.getConnectionParameters(module: Module): JupyterConnectionParameters? {
  return when (val settings = this@getConnectionParameters) {
    is ManagedServerJupyterModuleConnectionSettings -> module.getManagedServerEffectiveConnectionParameters()
    is ConfiguredServerJupyterModuleConnectionSettings -> JupyterConnectionParameters(urlString = settings.url, authHandler = settings.authHandler)
  }
}

fun JupyterModuleConnectionSettings.getOrCreateConnectionParameters(project: Project, file: NotebookVirtualFile): JupyterConnectionParameters {
  return when (val settings = this@getOrCreateConnectionParameters) {
    is ManagedServerJupyterModuleConnectionSettings -> {
      // Unlike the getters above, a file that belongs to no module is an error here rather than
      // null.
      val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException(JupyterBundle.message("Jupyter.run.cell.this.file.does.not.belong.to.the.project"))
      val execution = JupyterServerService.getInstance(project).startManagedServer(module)
      try {
        // get() blocks the calling thread until the connection future completes; the
        // ExecutionException wrapper is dropped so callers see the failure that stopped the start,
        // or the wrapper itself if it carries no cause.
        execution.connectionFuture.get()
      }
      catch (ex: ExecutionException) {
        throw ex.cause ?: ex
      }
    }
    is ConfiguredServerJupyterModuleConnectionSettings -> JupyterConnectionParameters(urlString = settings.url, authHandler = settings.authHandler)
  }
}

private fun Module.getManagedServerEffectiveConnectionParameters(): JupyterConnectionParameters? {
  // Only a started server yields parameters; stopped, starting or finished states, or no current
  // execution, all give null, so a server still starting reads as unavailable.
  return JupyterServerService.getInstance(project).getCurrentExecution(this)?.state?.accept(
    object : JupyterServerState.Visitor<JupyterConnectionParameters?> {
      override fun visit(state: JupyterServerStopped): JupyterConnectionParameters? = null
      override fun visit(state: JupyterServerStarting): JupyterConnectionParameters? = null
      override fun visit(state: JupyterServerStarted): JupyterConnectionParameters = state.connectionParameters
      override fun visit(state: JupyterServerFinished): JupyterConnectionParameters? = null
    }
  )
}
