/*
 * Runs Python run configurations under the profile executor. Before launch it saves all documents
 * and opens a local server socket, then patches the command line so the Python process starts the
 * profiler helper script with the loopback address and that socket's port. It also puts a
 * generated snapshot path in the environment. The execution result and the socket are handed to
 * ProfileSession, whose content descriptor is returned.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParamsGroup
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.CommandLinePatcher
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.run.PythonRunner
import com.jetbrains.python.sdk.PySdkUtil
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor

class PythonProfileRunner: PythonRunner() {
  protected override fun doExecute(profileState: RunProfileState, env: ExecutionEnvironment): RunContentDescriptor {
    FileDocumentManager.getInstance().saveAllDocuments()

    // canRun accepts only AbstractPythonRunConfiguration profiles, but any other state type makes
    // this cast throw ClassCastException.
    val state = profileState as PythonCommandLineState

    // The socket is opened before launch so its port can be written into the profiler arguments.
    val serverSocket = PythonCommandLineState.createServerSocket()
    val serverLocalPort = serverSocket.localPort

    val executionResult = state.execute(env.executor,
                                        *createCommandLinePatchers(env.project, state, env.runProfile, serverLocalPort))


    return ProfileSession(env.project, state.sdk, executionResult, serverSocket).contentDescriptor
  }

  /**
   * The run configuration itself serves as a patcher; in every other case the result is null, so
   * the patcher array can hold a null entry.
   */
  private fun createRunConfigPatcher(state: RunProfileState, configuration: RunProfile): CommandLinePatcher? =
    when {
      (state is PythonCommandLineState && configuration is AbstractPythonRunConfiguration<*>) -> configuration
      else -> null
    }

  /**
   * Order matters: the profiler-server patcher comes first, then the run-configuration patcher.
   */
  fun createCommandLinePatchers(project: Project,
                                state: PythonCommandLineState,
                                profile: RunProfile,
                                serverLocalPort: Int) =
    arrayOf(
      createProfileServerPatcher(project, serverLocalPort, state),
      createRunConfigPatcher(state, profile)
    )

  private fun createProfileServerPatcher(project: Project,
                                         serverLocalPort: Int,
                                         state: PythonCommandLineState): CommandLinePatcher =
    object: CommandLinePatcher {
      override fun patchCommandLine(commandLine: GeneralCommandLine) {
        // The profiler parameter group receives the helper script path, then the host, then the
        // port.
        val debugParams = commandLine.parametersList.getParamsGroup(PythonCommandLineState.GROUP_PROFILER)
        fillProfileParameters(debugParams, serverLocalPort)
        // Puts the pydev helper directory on the Python path in the launched process's
        // environment.
        PythonSdkFlavor.initPythonPath(commandLine.environment, true, arrayListOf(PythonHelpersLocator.getHelperPath("pydev")))

        // Remote SDKs also get PYCHARM_REMOTE_RUN set to "1".
        if (PySdkUtil.isRemote(state.sdk))
          commandLine.environment.put("PYCHARM_REMOTE_RUN", "1")

        // pass a generated snapshot path to the profiler
        commandLine.environment.put("PYCHARM_SNAPSHOT_PATH", generateSnapshotPath(project))
      }
    }

  private fun fillProfileParameters(debugParams: ParamsGroup, serverLocalPort: Int) {
    debugParams.addParameter(PythonHelpersLocator.getHelperPath(PROFILE_SCRIPT))

    arrayOf("127.0.0.1", serverLocalPort.toString()).forEach({ debugParams.addParameter(it) })
  }

  /**
   * Both conditions must hold: the profile executor ID and a Python run configuration.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    if (executorId != ProfilerExecutor.PROFILE_EXECUTOR_ID) {
      return false
    }
    return profile is AbstractPythonRunConfiguration<*>
  }

  public override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): ProfileData = ProfileData()

  public override fun getRunnerId(): String = PYTHON_PROFILER_RUNNER

  companion object {
    val PYTHON_PROFILER_RUNNER = "PythonProfile"
    val PROFILE_SCRIPT = "profiler/run_profiler.py"
  }
}
