/*
 * Starts a JupyterServerRunConfiguration under the "Run" executor. execute launches a coroutine in
 * the project's NotebookDisposable scope, runs state.execute under cancellable background
 * progress, then switches to the EDT to show the result. The coroutine is returned to the caller
 * as a Promise.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.withBackgroundProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.asPromise
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterServerRunner : AsyncProgramRunner<RunnerSettings>() {

  override fun getRunnerId(): String = "JupyterServerRunner"

  /**
   * Accepts only the executor whose id is exactly "Run" and only this plugin's configuration;
   * other executors such as debug are not handled by this runner.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean = executorId == "Run" && profile is JupyterServerRunConfiguration

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> =
    NotebookDisposable.forProject(environment.project).async {
      val executionResult = withBackgroundProgress(
        project = environment.project, 
        title = JupyterBundle.message("Jupyter.managed.server.starting"),
        cancellable = true) {
        state.execute(environment.executor, this@JupyterServerRunner)
      }
      // The server start runs off the UI thread, and only the result display switches to the EDT.
      withContext(Dispatchers.EDT) {
        showExecutionResult(executionResult, environment)
      }
    }.asCompletableFuture().asPromise()
}
