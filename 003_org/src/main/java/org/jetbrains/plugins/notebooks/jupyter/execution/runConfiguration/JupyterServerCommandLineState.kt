/*
 * Builds and starts the Jupyter notebook server process for a run configuration, on a local or
 * remote target environment. startProcess prepares the target environment and assembles the
 * command line from the configured path, arguments and environment variables. It then lets
 * registered extensions patch the command line and prepends launch arguments chosen from the
 * executable's file name. The process runs in a handler that carries the target environment under
 * TARGET_ENVIRONMENT_KEY. The three target-environment overrides pass their setup steps to the
 * extensions manager.
 */
package org.jetbrains.plugins.notebooks.jupyter.execution.runConfiguration

import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentAwareRunProfileState
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.target.TargetProgressIndicator
import com.intellij.execution.target.TargetProgressIndicatorAdapter
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.intellij.execution.target.value.TargetValue
import com.intellij.execution.util.ProgramParametersConfigurator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Key
import com.intellij.util.io.runClosingOnFailure
import com.jetbrains.python.sdk.getBasePath
import java.io.Closeable
import java.nio.file.Path

class JupyterServerCommandLineState(
  private val runConfiguration: JupyterServerRunConfiguration,
  private val environment: ExecutionEnvironment
) : CommandLineState(environment), TargetEnvironmentAwareRunProfileState {
  companion object {
    private val LOG = Logger.getInstance(JupyterServerCommandLineState::class.java)
    /**
     * Anyone holding the process handler returned by startProcess can read from it the target
     * environment the server runs in.
     */
    internal val TARGET_ENVIRONMENT_KEY: Key<TargetEnvironment> = Key.create("${JupyterServerCommandLineState::class.java.name}.targetEnvironment")
  }

  override fun startProcess(): ProcessHandler {
    val options = runConfiguration.jupyterOptions
    val extensionsManager = JupyterServerRunConfigurationExtensionsManager.instance()
    // No progress is shown; the same indicator serves both preparing the environment and creating
    // the process.
    val progressIndicator = EmptyProgressIndicator()
    val targetEnvironment = environment.prepareTargetEnvironment(this, TargetProgressIndicatorAdapter(progressIndicator))
    // Throws if the run was cancelled during preparation, before any command line is built.
    ProgressManager.checkCanceled()

    // If the block throws, the target environment is shut down and the exception rethrown; on
    // success it stays open for the running process.
    return Closeable { targetEnvironment.shutdown() }.runClosingOnFailure {
      val cmdLineBuilder = TargetedCommandLineBuilder(targetEnvironment.request)
      val jupyterAbsolutePath = options.jupyterAbsolutePath.orEmpty()
      cmdLineBuilder.setExePath(TargetValue.fixed(jupyterAbsolutePath))
      // Expands macros in the user's argument string and splits it into separate parameters.
      val list = ProgramParametersConfigurator.expandMacrosAndParseParameters(options.commandLineArguments.orEmpty())
      cmdLineBuilder.addParameters(list)

      options.environmentVariables.forEach { (envVarName, envVarValue) -> cmdLineBuilder.addEnvironmentVariable(envVarName, envVarValue) }

      val runnerSettings = environment.runnerSettings
      val runnerId = environment.runner.runnerId
      // Extensions may replace the executable path, so the launch arguments below are derived from
      // the builder's exePath rather than from the options.
      extensionsManager.patchCommandLine(runConfiguration, runnerSettings, targetEnvironment, cmdLineBuilder, runnerId)

      // Arguments needed to start the notebook server, depending on which executable is configured
      val prependArguments = TargetValue.map(cmdLineBuilder.exePath) { path ->
        when (path.substringAfterLast('/').substringAfterLast('\\').lowercase().removeSuffix(".exe")) {
          "jupyter" -> listOf("notebook")
          "jupyter-notebook" -> emptyList()
          "python" -> listOf("-m", "jupyter", "notebook")
          else -> {
            LOG.warn("Suspicious path to Jupyter: ${options.jupyterAbsolutePath.orEmpty()}")
            emptyList()
          }
        }
      }

      // Three slots are inserted because the list length is known only once the path resolves on
      // the target; slots past its end resolve to null, e.g. for jupyter: notebook, null, null.
      cmdLineBuilder.addParametersAt(0, (0..2).map { index -> TargetValue.map(prependArguments) { it.getOrNull(index) } })

      if (LOG.isDebugEnabled) {
        // Turns on debug logging for the server and kernel, unless the user already set these
        // options or their aliases.
        cmdLineBuilder.addParameterIfNotSpecified("--NotebookApp.log_level", arrayOf("--log-level"), "DEBUG")
        cmdLineBuilder.addParameterIfNotSpecified("--KernelApp.log_level", emptyArray(), "DEBUG")
      }

      // The working directory is set only when the module exists and has a base path; the local
      // path is mapped to its counterpart on the target.
      runConfiguration.configurationModule.module?.let { it.getBasePath()?.let { Path.of(it) } }?.apply {
        val workingDirectory = TargetEnvironmentFunctions.getTargetEnvironmentValueForLocalPath(this).apply(targetEnvironment)
        cmdLineBuilder.setWorkingDirectory(workingDirectory)
      }

      val cmdLine = cmdLineBuilder.build()
      // Files the builder marked for deletion are handed over, so they are removed when the
      // process terminates.
      val processHandler = KillableColoredProcessHandler.Silent(
        targetEnvironment.createProcess(cmdLine, progressIndicator),
        cmdLine.getCommandPresentation(targetEnvironment),
        cmdLine.charset,
        cmdLineBuilder.filesToDeleteOnTermination
      )
      processHandler.putUserData(TARGET_ENVIRONMENT_KEY, targetEnvironment)
      processHandler
    }
  }

  /**
   * This and the two following overrides pass the target-environment lifecycle to the extensions
   * manager, together with this configuration and the runner settings.
   */
  override fun createCustomTargetEnvironmentRequest(): TargetEnvironmentRequest {
    return JupyterServerRunConfigurationExtensionsManager.instance().createCustomTargetEnvironmentRequest(runConfiguration, environment.runnerSettings)
  }

  override fun prepareTargetEnvironmentRequest(
    request: TargetEnvironmentRequest,
    targetProgressIndicator: TargetProgressIndicator
  ) {
    JupyterServerRunConfigurationExtensionsManager.instance().prepareTargetEnvironmentRequest(
      runConfiguration, environment.runnerSettings, request, targetProgressIndicator
    )
  }

  override fun handleCreatedTargetEnvironment(targetEnvironment: TargetEnvironment, targetProgressIndicator: TargetProgressIndicator) {
    JupyterServerRunConfigurationExtensionsManager.instance().handleCreatedTargetEnvironment(
      runConfiguration, environment.runnerSettings, targetEnvironment, targetProgressIndicator
    )
  }
}
