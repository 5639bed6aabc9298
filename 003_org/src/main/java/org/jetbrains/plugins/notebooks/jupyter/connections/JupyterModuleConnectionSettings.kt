/*
 * Turns module connection settings into Jupyter connection parameters. For configured servers,
 * each function builds a direct connection from the settings' URI and auth handler. For managed
 * servers, the two getConnectionParameters overloads only read the execution the project's
 * JupyterServerService currently holds for the module's configuration.
 * getOrCreateConnectionParameters instead asks that service to start the managed server and blocks
 * until it connects.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.getModuleToRunJupyterServerOrThrow
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterManagedServerConfigurationProvider
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import java.util.concurrent.ExecutionException

/**
 * Returns a Jupyter server connection to use for a particular module
 */
fun JupyterModuleConnectionSettings.getConnectionParameters(project: Project, virtualFile: VirtualFile?): JupyterConnectionParameters? =
  when (this) {
    is ManagedServerJupyterModuleConnectionSettings ->
      virtualFile
        ?.let { ModuleUtilCore.findModuleForFile(it, project) }
        ?.let {
          // Yields null when the file is null or belongs to no module; the file also goes into the
          // configuration lookup.
          getManagedServerEffectiveConnectionParameters(it, virtualFile)
        }

    is ConfiguredServerJupyterModuleConnectionSettings ->
      JupyterConnectionParameters(JupyterConnectionParameters.Location.Direct(uri), authHandler = authHandler)
  }

/**
 * Same as the file-based overload, but the module is known and the configuration is resolved
 * without a file.
 */
fun JupyterModuleConnectionSettings.getConnectionParameters(module: Module): JupyterConnectionParameters? =
  when (this) {
    is ManagedServerJupyterModuleConnectionSettings ->
      getManagedServerEffectiveConnectionParameters(module)

    is ConfiguredServerJupyterModuleConnectionSettings ->
      JupyterConnectionParameters(JupyterConnectionParameters.Location.Direct(uri), authHandler = authHandler)
  }

/**
 * Returns a running Jupyter server connection to use for the file.
 *
 * Note that this call can block on IO and needs to be run in background
 */
fun JupyterModuleConnectionSettings.getOrCreateConnectionParameters(project: Project, file: VirtualFile): JupyterConnectionParameters =
  when (this) {
    is ManagedServerJupyterModuleConnectionSettings -> {
      // Throws when no module for this file can run a server, so no server is started.
      val module = project.getModuleToRunJupyterServerOrThrow(file)
      val configuration = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module, file)
      // The same configuration is what the lookup in getManagedServerEffectiveConnectionParameters
      // matches a current execution against.
      val serverExecution = JupyterServerService.getInstance(project).startManagedServer(configuration)

      try {
        // Blocks the calling thread until the connection future completes, hence the
        // background-thread note above.
        serverExecution.connectionFuture.get()
      }
      catch (e: ExecutionException) {
        // Rethrows the underlying failure so callers see the real error, or the wrapper itself
        // when it has no cause.
        throw e.cause ?: e
      }
    }

    is ConfiguredServerJupyterModuleConnectionSettings ->
      JupyterConnectionParameters(JupyterConnectionParameters.Location.Direct(uri), authHandler = authHandler)
  }

/**
 * Only inspects existing state and never starts a server, so it stays non-blocking.
 */
private fun getManagedServerEffectiveConnectionParameters(module: Module, virtualFile: VirtualFile? = null): JupyterConnectionParameters? {
  val configuration = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module, virtualFile)

  val currentServerExecution = JupyterServerService.getInstance(module.project).getCurrentExecution(configuration)

  // Null when there is no current execution, and null in every state except started, so callers
  // cannot connect to a starting or stopped server.
  return currentServerExecution?.state?.accept(object : JupyterServerState.Visitor<JupyterConnectionParameters?> {
    override fun visit(state: JupyterServerStopped): JupyterConnectionParameters? = null
    override fun visit(state: JupyterServerStarting): JupyterConnectionParameters? = null
    override fun visit(state: JupyterServerStarted): JupyterConnectionParameters? = state.connectionParameters
    override fun visit(state: JupyterServerFinished): JupyterConnectionParameters? = null
  })
}
