/*
 * Through `JvmName`, Java sees these helpers as static methods of `JupyterServerServiceKt`: a
 * presentable server name and a check for the finished state.
 */
@file:JvmName("JupyterServerServiceKt")

package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.execution.target.TargetEnvironment
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters

/**
 * A tunneled location whose target configuration has a display name becomes the bundle message
 * built from its URI, that name and the target port. Any other case, such as a null environment or
 * a non-tunneled location, falls back to `location.uri.toString()`.
 */
internal fun jupyterServerPresentableName(targetEnvironment: TargetEnvironment?, location: JupyterConnectionParameters.Location) =
  (location as? JupyterConnectionParameters.Location.Tunneled)
    ?.let { x -> targetEnvironment?.request?.configuration?.displayName?.let { x to it } }
    ?.let { (x, targetDisplayName) ->
      JupyterBundle.message("managed.server.url.tunneled", x.uri, targetDisplayName, x.targetUri.port.toString())
    }
  ?: location.uri.toString()

/**
 * Only Finished returns true; Stopped, the state before any start, counts as neither finished nor
 * started.
 */
internal fun JupyterServerState.isFinished(): Boolean =
  accept(object : JupyterServerState.Visitor<Boolean> {
    override fun visit(state: JupyterServerStopped): Boolean = false

    override fun visit(state: JupyterServerStarting): Boolean = false

    override fun visit(state: JupyterServerStarted): Boolean = false

    override fun visit(state: JupyterServerFinished): Boolean = true
  })
