/*
 * Holds the start and stop icons and decides whether a managed server counts as running. Starting
 * and Started count as running, while Stopped and Finished do not.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.icons.AllIcons
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration

internal val startServerIcon = AllIcons.Actions.Execute
internal val stopServerIcon = AllIcons.Actions.Suspend

/**
 * Returns false when the project service has no current execution for this configuration.
 */
internal fun JupyterManagedServerConfiguration.isJupyterServerStarted() : Boolean =
  module.project
    .let { JupyterServerService.getInstance(it).getCurrentExecution(this)?.state?.isStarted() }
  ?: false

internal fun JupyterServerState.isStarted() = accept(object : JupyterServerState.Visitor<Boolean> {
  override fun visit(state: JupyterServerStopped) = false
  override fun visit(state: JupyterServerStarting) = true
  override fun visit(state: JupyterServerStarted) = true
  override fun visit(state: JupyterServerFinished) = false
})
