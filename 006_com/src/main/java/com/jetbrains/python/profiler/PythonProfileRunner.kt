/*
 * Runs a Python run configuration under the profiler. doExecute saves open documents, opens a
 * local server socket and starts the process with command-line patchers that add the profiler
 * helper, the socket's host and port, and environment variables. The started process and the
 * socket are then handed to a ProfileSession, and its content descriptor is returned. canRun
 * limits this runner to the profile executor and Python run configurations.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.configurations.ParamsGroup
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonHelper
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.CommandLinePatcher
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.run.PythonRunner
import com.jetbrains.python.sdk.PySdkUtil
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor

class PythonProfileRunner : PythonRunner() {
  companion object {
    val PYTHON_PROFILER_RUNNER = "PythonProfile"
  }

  override fun doExecute(profileState: RunProfileState, env: ExecutionEnvironment): RunContentDescriptor {
    // Unsaved editor changes are written to disk first, so the profiled process runs the code as
    // it is shown in the editor.
    FileDocumentManager.getInstance().saveAllDocuments()
    // Throws ClassCastException for any other state type; canRun is what keeps other
    // configurations away from this runner.
    val pyState: PythonCommandLineState = profileState as PythonCommandLineState
    // The socket is opened before launch because its port has to be written into the command line
    // by the profile server patcher.
    val serverSocket = PythonCommandLineState.createServerSocket()
    val serverLocalPort = serverSocket.localPort
    val executor = env.executor
    val project = env.project
    val runProfile = env.runProfile
    val patchers: Array<CommandLinePatcher?> = createCommandLinePatchers(
      project, pyState, runProfile, serverLocalPort)
    val result = pyState.execute(executor, *patchers)
    val sdk = pyState.sdk
    val name = env.runProfile.name
    // The session takes over the open socket along with the process result.
    return ProfileSession(project, sdk, result, serverSocket, name).contentDescriptor
  }

  private fun createRunConfigPatcher(state: RunProfileState, profile: RunProfile): CommandLinePatcher? {
    // The configuration itself is used as the patcher. When the types do not match, null is
    // returned and stays in the patcher array.
    return if (state is PythonCommandLineState && profile is AbstractPythonRunConfiguration<*>)
      profile
    else
      null
  }

  fun createCommandLinePatchers(project: Project,
                                state: PythonCommandLineState,
                                profile: RunProfile,
                                serverLocalPort: Int): Array<CommandLinePatcher?> {
    // Order matters: the profiler patcher runs first, then the configuration's own patcher, then
    // any patchers from extensions.
    val patchers = mutableListOf(
      createProfileServerPatcher(project, serverLocalPort, state),
      createRunConfigPatcher(state, profile))
    // Extensions that return null add nothing, so the array has one entry per non-null extension
    // patcher plus the two fixed slots.
    for (ppc in PythonProfilerCustomizer.EP_NAME.extensions) {
      ppc.createCommandLinePatcher()?.let { patchers += it }
    }
    return patchers.toTypedArray<CommandLinePatcher?>()
  }

  private fun createProfileServerPatcher(project: Project,
                                         serverLocalPort: Int,
                                         state: PythonCommandLineState): CommandLinePatcher {
    return object : CommandLinePatcher {
      override fun patchCommandLine(commandLine: GeneralCommandLine) {
        val parametersList: ParametersList = commandLine.parametersList
        // The command line must already have a "Profiler" parameter group. If it does not, the
        // non-null assertion throws.
        val debugParams: ParamsGroup = parametersList.getParamsGroup("Profiler")!!
        fillProfileParameters(debugParams, commandLine, serverLocalPort)
        PythonSdkFlavor.initPythonPath(commandLine.environment, true, arrayListOf<String>())
        if (PySdkUtil.isRemote(state.sdk)) {
          commandLine.environment.put("PYCHARM_REMOTE_RUN", "1")
        }
        commandLine.environment.put("PYCHARM_SNAPSHOT_PATH", generateSnapshotPath(project))
      }
    }
  }

  private fun fillProfileParameters(debugParams: ParamsGroup, cmdLine: GeneralCommandLine, serverLocalPort: Int) {
    PythonHelper.PROFILER.addToGroup(debugParams, cmdLine)
    val ss = arrayOf("127.0.0.1", serverLocalPort.toString())
    for (s in ss) {
      debugParams.addParameter(s)
    }
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Both conditions must hold, so Python configurations under other executors are handled by
    // other runners.
    return executorId == ProfilerExecutor.PROFILE_EXECUTOR_ID
           && profile is AbstractPythonRunConfiguration<*>
  }

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): ProfileData {
    return ProfileData()
  }

  override fun getRunnerId(): String {
    return PYTHON_PROFILER_RUNNER
  }
}
