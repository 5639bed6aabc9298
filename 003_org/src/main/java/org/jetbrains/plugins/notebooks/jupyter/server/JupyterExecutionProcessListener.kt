/*
 * Turns the stderr output of a Jupyter server process into a connection state published on a
 * MutableStateFlow. Each stderr chunk is scanned for the server path, and for the connection line
 * until one is found. The listener then works out a direct or tunneled location from the handler's
 * target environment and publishes JupyterServerStarted. Both termination callbacks publish
 * JupyterServerFinished, and an imminent termination of a killable handler also schedules a forced
 * kill on the supplied coroutine scope.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.target.local.LocalTargetEnvironment
import com.intellij.execution.wsl.target.WslTargetEnvironment
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Key
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration.JupyterServerCommandLineState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.nio.file.Path
import kotlin.time.Duration.Companion.seconds

/**
 * Watches the output of a Jupyter server process for its connection parameters and publishes the server state.
 */
private class JupyterExecutionProcessListener(
  private val mutableStateFlow: MutableStateFlow<JupyterServerState>,
  private val coroutineScope: CoroutineScope,
) : ProcessAdapter() {
  private val connectionPattern = JupyterNotebookProcessHandler.NOTEBOOK_CONNECTION_PATTERN
  /**
   * Set by the first matched connection line; once non-null, later chunks skip connection parsing,
   * so the started state is published at most once per listener.
   */
  private var location: JupyterConnectionParameters.Location? = null
  /**
   * Taken from the first chunk matching SERVER_PATH_PATTERN; if the connection line comes first,
   * the published parameters have no local path.
   */
  private var serverPath: String? = null
  private var token: String? = null

  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    val processHandler = event.processHandler
    LOG.debug { "PID ${processHandler.pid()}: ${event.text.trimEnd().trimStart { it == '\r' || it == '\n' }}" }

    // Only stderr is parsed; stdout is just logged.
    if (outputType != ProcessOutputTypes.STDERR) return

    if (serverPath == null) {
      JupyterNotebookProcessHandler.SERVER_PATH_PATTERN.find(event.text)
        ?.let { serverPath = it.groupValues[1] }
    }

    if (location == null) {
      JupyterNotebookProcessHandler.findConnectionPattern(event.text, connectionPattern)?.also { match ->
        val targetUri = URIBuilder()
          .setScheme(match.protocol)
          .setHost(match.host)
          .setPort(match.port)
          .build()

        val targetEnvironment = processHandler.getUserData(JupyterServerCommandLineState.TARGET_ENVIRONMENT_KEY)

        // A local target is reached at the reported URI; other targets are reached through the
        // host port bound to the server's target port.
        location = when (targetEnvironment) {
          is LocalTargetEnvironment -> {
            JupyterConnectionParameters.Location.Direct(targetUri)
          }

          null -> {
            // A missing environment is logged as an error but falls back to a direct connection.
            LOG.error("No target environment stored in $processHandler")
            JupyterConnectionParameters.Location.Direct(targetUri)
          }

          else -> {
            // find the local port bound to the server's target port
            val localPort = targetEnvironment.targetPortBindings.entries.firstNotNullOf { (k, v) ->
              if (k.target == targetUri.port) v else null
            }

            // firstNotNullOf above throws if no binding matches the reported port. A WSL target is
            // addressed by its VM IP address, any other by localhost.
            val host = if (targetEnvironment is WslTargetEnvironment) {
              targetEnvironment.wslIpAddress
            } else {
              "localhost"
            }

            val localUri = URIBuilder(targetUri).setHost(host).setPort(localPort).build()
            JupyterConnectionParameters.Location.Tunneled(localUri, targetUri)
          }
        }
        token = match.token

        // location was assigned just above, so the assertion cannot fail here.
        val presentableName = jupyterServerPresentableName(targetEnvironment, location!!)

        val ownership = JupyterConnectionParameters.Ownership.StartedManaged(launcherStopHook = null, presentableName)
        val authHandler = JupyterNotebookAuthHandler(token)
        // Shadows the field, wrapping the captured string as a local path or leaving it null.
        val serverPath = serverPath?.let { JupyterConnectionParameters.ServerPath.Local(Path.of(it)) }

        val parameters = JupyterConnectionParameters(
          location = location!!,
          ownership = ownership,
          authHandler = authHandler,
          localPath = serverPath,
        )

        mutableStateFlow.value = JupyterServerStarted(parameters)
      }
    }
  }

  override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
    val processHandler = event.processHandler
    LOG.debug { "PID ${processHandler.pid()}: Process $processHandler will terminate" }
    // Finished is published before the process has actually exited; processTerminated later sets
    // the same value again.
    mutableStateFlow.value = JupyterServerFinished
    if (processHandler is KillableProcessHandler) {
      // kill the process if it is still running after 5 seconds
      coroutineScope.launch(Dispatchers.IO) {
        // Runs on the supplied scope, so cancelling that scope within five seconds also cancels
        // the forced kill.
        delay(5.seconds)
        if (!processHandler.isProcessTerminated) {
          LOG.info("PID ${processHandler.pid()}: Process $processHandler still hasn't terminated. Killing it.")
          processHandler.killProcess()
        }
      }
    }
  }

  override fun processTerminated(event: ProcessEvent) {
    val processHandler = event.processHandler
    LOG.debug { "PID ${processHandler.pid()}: Process $processHandler terminated with exit code ${event.exitCode}" }
    mutableStateFlow.value = JupyterServerFinished
  }

  companion object {
    private val LOG = logger<JupyterExecutionProcessListener>()

    private fun ProcessHandler.pid(): Long? {
      // Yields null for handlers that are not BaseProcessHandler, so log lines then show "PID
      // null".
      return (this as? BaseProcessHandler<*>)?.process?.pid()
    }
  }
}
