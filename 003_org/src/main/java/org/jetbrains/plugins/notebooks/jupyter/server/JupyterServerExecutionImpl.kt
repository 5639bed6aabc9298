/*
 * Starts and stops one managed Jupyter server process and publishes its lifecycle through `state`
 * and `connectionFuture`. `startServer` picks a Python SDK in this order: explicit settings, then
 * the module, then the project. It turns that SDK into a target environment request, builds the
 * start command line, and wraps it in a `JupyterNotebookProcessHandler`. The handler's callbacks
 * move `state` to Started or Finished and complete the future. Each assignment to `state` notifies
 * the registered listeners synchronously. The process is started later through `invokeLater`, and
 * `stopServer` cancels the future and runs `stopServerAction` on the IO dispatcher.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.google.common.util.concurrent.SettableFuture
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.target.FullPathOnTarget
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.sdk.pythonSdk
import com.jetbrains.python.sdk.PythonSdkUtil
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.future.asCompletableFuture
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.jupyter.connections.ClassicManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ExtendedManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.LegacyManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterManagedServerExited
import org.jetbrains.plugins.notebooks.jupyter.connections.management.createJupyterStartCommandLine

private class JupyterServerExecutionImpl : JupyterServerExecution {

  /**
   * Assigned only after the handler was built without throwing; while it is null, `stopServer` has
   * no process to stop and returns an already completed future.
   */
  private var managedConnectionHandler: JupyterNotebookProcessHandler? = null

  @Volatile
  override var state: JupyterServerState = JupyterServerStopped
    /**
     * Every assignment, including the ones inside this class, runs the listeners on the writing
     * thread with the new value.
     */
    internal set(value) {
      field = value
      notifyStateListeners(value)
    }

  /**
   * A Guava `SettableFuture` completes only once, so after the first `set`, `setException` or
   * `cancel`, later completions are ignored.
   */
  private val _connectionFuture = SettableFuture.create<JupyterConnectionParameters>()
  override val connectionFuture: Future<JupyterConnectionParameters>
    get() = _connectionFuture

  /**
   * State is set first, so listeners see Started before anyone waiting on `connectionFuture` is
   * released.
   */
  private fun setJupyterServerStartedState(connectionParameters: JupyterConnectionParameters) {
    state = JupyterServerStarted(connectionParameters)
    _connectionFuture.set(connectionParameters)
  }

  private fun setRetrieveConnectionParametersException(e: Exception) {
    _connectionFuture.setException(e)
  }

  /**
   * `handler` is null when startup failed before a handler existed; with `e` the exit error
   * carries that cause, and without it only the handler.
   */
  private fun setJupyterServerFinishedState(e: Exception? = null, handler: JupyterNotebookProcessHandler? = null) {
    state = JupyterServerFinished
    val error = e?.let { JupyterManagedServerExited(handler, e) } ?: JupyterManagedServerExited(handler)
    _connectionFuture.setException(error)
  }

  /**
   * A plain unsynchronized list with no removal; registering the same listener twice makes it fire
   * twice per change.
   */
  private val stateListeners = mutableListOf<JupyterServerStateListener>()
  override fun addStateListener(listener: JupyterServerStateListener) {
    stateListeners.add(listener)
  }

  private fun notifyStateListeners(newState: JupyterServerState) = stateListeners.forEach { it.stateChanged(newState) }

  fun startServer(
    managedServerConfiguration: JupyterManagedServerConfiguration,
    settings: ClassicManagedServerJupyterModuleConnectionSettings?,
    startupProgressIndicator: ProgressIndicator,
    onBeforeStartNotify: (JupyterNotebookProcessHandler) -> Unit,
    onServerInit: (JupyterConnectionParameters) -> Unit,
    onServerTerminated: () -> Unit,
  ) {
    // Any exception from SDK lookup, request creation or command-line building lands in the catch
    // below; for example, a nonexistent non-empty `sdkName` makes `error` throw an
    // `IllegalStateException`.
    val processHandler = try {
      val project = managedServerConfiguration.module.project
      val pythonSdk = when (settings) {
                        // An Extended setting with an empty `sdkName` yields null from `takeIf`,
                        // so resolution falls through to the module SDK and then the project SDK.
                        null, is LegacyManagedServerJupyterModuleConnectionSettings -> null
                        is ExtendedManagedServerJupyterModuleConnectionSettings ->
                          settings.sdkName
                            .takeIf { it.isNotEmpty() }
                            ?.let {
                              PythonSdkUtil.findSdkByKey(it) ?: error("Invalid Python SDK $it")
                            }
                      }
                      ?: managedServerConfiguration.module.pythonSdk
                      ?: project.pythonSdk

      // When no SDK was found at any level, the server is run through a local target request.
      val request = pythonSdk?.let {
        PythonInterpreterTargetEnvironmentFactory.findPythonTargetInterpreter(pythonSdk, project).targetEnvironmentRequest
      } ?: LocalTargetEnvironmentRequest()

      val (targetEnvironment, targetCommandLine) = request.createJupyterStartCommandLine(
        startupProgressIndicator, managedServerConfiguration, settings)
      // Starting is set only after the command line exists, so an earlier failure moves state
      // straight from Stopped to Finished.
      state = JupyterServerStarting
      JupyterNotebookProcessHandler(
        targetEnvironment,
        targetCommandLine,
        startupProgressIndicator,
        { handler ->
          handler.location
            ?.let { location ->
              val connectionParameters = JupyterConnectionParameters(
                location,
                tunneled = true,
                ownership = JupyterConnectionParameters.Ownership.StartedManaged(
                  targetEnvironment,
                  jupyterServerPresentableName(targetEnvironment, location)
                ),
                handler.token.let { JupyterNotebookAuthHandler(it) },
                handler.serverPath?.let { serverPath ->
                  targetEnvironment.request.configuration
                    ?.let { targetEnvConf ->
                      JupyterConnectionParameters.ServerPath.Targeted(targetEnvConf, FullPathOnTarget(serverPath))
                    }
                  ?: Path.of(serverPath).let { JupyterConnectionParameters.ServerPath.Local(it) }
                }
              )
              // `onServerInit` runs before the Started state is published; a null location instead
              // fails the future and leaves state at Starting.
              onServerInit(connectionParameters)
              setJupyterServerStartedState(connectionParameters)
            }
          ?: setRetrieveConnectionParametersException(IllegalStateException("Managed Jupyter Server url must not be null"))
        },
        { handler, _ ->
          setJupyterServerFinishedState(null, handler)
          // By the time `onServerTerminated` runs, the state is already Finished and the future
          // already holds the exit error, unless it was completed earlier.
          onServerTerminated()
        },
        { e, _ -> setRetrieveConnectionParametersException(e) }
      )
    }
    catch (e: Exception) {
      // `handler` is not passed here, and returning early keeps `managedConnectionHandler` unset
      // and skips the termination listener.
      setJupyterServerFinishedState(e)
      return
    }
    managedConnectionHandler = processHandler
    ProcessTerminatedListener.attach(processHandler, managedServerConfiguration.module.project)
    // To make sure we handle events after the calling function returns
    ApplicationManager.getApplication().invokeLater {
      // The hook runs before `startNotify`, so whatever it attaches to the handler is in place
      // before any process event is delivered.
      onBeforeStartNotify(processHandler)
      processHandler.startNotify()
    }
  }

  override fun stopServer(): CompletableFuture<*> {
    // `cancel(false)` has no effect if the future is already completed; otherwise, callers blocked
    // on it get a `CancellationException`.
    _connectionFuture.cancel(false)
    return managedConnectionHandler
             ?.let { handler ->
               NotebookDisposable.getForApp().launch(Dispatchers.IO) {
                 stopServerAction(handler)
               }.asCompletableFuture()
             } ?: CompletableFuture.completedFuture(null)
  }
}
