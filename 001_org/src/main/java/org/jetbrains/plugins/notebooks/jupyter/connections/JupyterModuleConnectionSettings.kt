/*
 * Turns a module's stored connection choice into concrete JupyterConnectionParameters. The sealed
 * class has two branches, managed and configured server, and each function matches on both. A
 * configured server maps straight to its URL and auth handler. A managed server reads the
 * parameters from the module's current server execution, which gives a value only once that server
 * has started. getOrCreateConnectionParameters instead starts the server and blocks until it
 * connects.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ExecutionException
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

sealed class JupyterModuleConnectionSettings {
  abstract fun copy(): JupyterModuleConnectionSettings
}

/**
 * A managed setting gives null when the file is null, belongs to no module, or its module's server
 * has not started.
 */
fun JupyterModuleConnectionSettings.getConnectionParameters(project: Project, virtualFile: VirtualFile?): JupyterConnectionParameters? {
  return when (this) {
    is ManagedServerJupyterModuleConnectionSettings -> {
      virtualFile?.let {
        ModuleUtilCore.findModuleForFile(it, project)
      }?.let {
        getManagedServerEffectiveConnectionParameters(it)
      }
    }
    is ConfiguredServerJupyterModuleConnectionSettings -> JupyterConnectionParameters(url, authHandler = authHandler)
  }
}

fun JupyterModuleConnectionSettings.getConnectionParameters(module: Module): JupyterConnectionParameters? {
  return when (this) {
    is ManagedServerJupyterModuleConnectionSettings -> getManagedServerEffectiveConnectionParameters(module)
    is ConfiguredServerJupyterModuleConnectionSettings -> JupyterConnectionParameters(url, authHandler = authHandler)
  }
}

/**
 * Blocks the calling thread on the connection future. A file with no module throws
 * IllegalStateException.
 */
fun JupyterModuleConnectionSettings.getOrCreateConnectionParameters(project: Project, file: NotebookVirtualFile): JupyterConnectionParameters = when (this) {
  is ManagedServerJupyterModuleConnectionSettings -> {
    val module = ModuleUtilCore.findModuleForFile(file, project) ?: error(JupyterBundle.message("Jupyter.run.cell.this.file.does.not.belong.to.the.project"))
    val serverExecution = JupyterServerService.getInstance(project).startManagedServer(module)
    try {
      serverExecution.connectionFuture.get()
    } catch (e: ExecutionException) {
      // Rethrows the underlying cause, so callers see the server's own failure rather than the
      // ExecutionException wrapper.
      throw e.cause ?: e
    }
  }
  is ConfiguredServerJupyterModuleConnectionSettings -> JupyterConnectionParameters(url, authHandler = authHandler)
}

/**
 * Only the JupyterServerStarted state carries parameters. Stopped, starting and finished states,
 * and a missing execution, all give null.
 */
private fun getManagedServerEffectiveConnectionParameters(module: Module): JupyterConnectionParameters? {
  return JupyterServerService.getInstance(module.project).getCurrentExecution(module)?.state?.accept(object : JupyterServerState.Visitor<JupyterConnectionParameters?> {
    override fun visit(state: JupyterServerStopped): JupyterConnectionParameters? = null

    override fun visit(state: JupyterServerStarting): JupyterConnectionParameters? = null

    override fun visit(state: JupyterServerStarted): JupyterConnectionParameters? = state.connectionParameters

    override fun visit(state: JupyterServerFinished): JupyterConnectionParameters? = null
  })
}
