/*
 * Runs a Node.js run configuration. It builds a NodeTargetRun from the resolved interpreter and
 * the parsed node options, then fills its command line with the main script, application
 * parameters, working directory and environment, and starts the process. It then wraps the process
 * in a console with Node stack-trace and extra filters. A launch session from the extensions
 * manager is shared by both phases: it adds node options, is told about the created process, and
 * supplies extra debug actions. createExecutionResult takes the handler that startProcess
 * returned.
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.util.ProgramParametersConfigurator
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.execution.NodeBaseRunProfileState
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.runConfiguration.NodeRunConfigurationCompositeLaunchSession
import com.intellij.javascript.nodejs.execution.runConfiguration.NodeRunConfigurationExtensionsManager
import com.intellij.javascript.nodejs.reference.NodePathManager
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ThreeState
import com.intellij.util.text.nullize

import java.nio.file.Path

class NodeJsRunProfileState(
  private val environment: ExecutionEnvironment,
  private val configuration: NodeJsRunConfiguration
) : NodeBaseRunProfileState {
  /**
   * Created once in init, so every process started by this state shares the same extension launch
   * session.
   */
  private val launchSession: NodeRunConfigurationCompositeLaunchSession

  init {
    launchSession = NodeRunConfigurationExtensionsManager.getInstance().createLaunchSession(configuration, environment)
  }

  @Throws(ExecutionException::class)
  override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
    val interpreter = configuration.getInterpreterRef().resolveNotNull(environment.project)
    val nodeTargetRun: NodeTargetRun
    // Only UnsupportedOperationException from option parsing or NodeTargetRun construction is
    // rethrown, as an ExecutionException carrying its message.
    try {
      val expandedOptions: List<String> = ProgramParametersConfigurator.expandMacrosAndParseParameters(configuration.getNodeOptions())
      nodeTargetRun = NodeTargetRun(
        interpreter, environment.project, configurator,
        NodeTargetRun.createOptions(ThreeState.UNSURE, expandedOptions, true, null, configuration)
      )
    } catch (e: UnsupportedOperationException) {
      throw ExecutionException(e.localizedMessage)
    }

    // Extension node options go in before the command line is configured. The session only sees
    // the handler after the process has started.
    launchSession.addNodeOptionsTo(nodeTargetRun)
    configureCommandLine(nodeTargetRun)
    val processHandler = nodeTargetRun.startProcess()
    launchSession.onProcessCreated(processHandler)
    return processHandler
  }

  private fun configureCommandLine(targetRun: NodeTargetRun) {
    val builder = targetRun.getCommandLineBuilder()
    val mainScriptPath = configuration.findMainScriptPath()
    val workingDirectoryPath: Path? = configuration.getWorkingDirectory()?.let { Path.of(it) }
    // Looking up VirtualFiles and content roots reads the file system model and project index, so
    // it runs inside a read action.
    ReadAction.run<RuntimeException> {
      val fileIndex = ProjectFileIndex.getInstance(targetRun.getProject())
      val mainScriptContentRoot = findContentRoot(mainScriptPath, fileIndex)
      val workingDirectoryContentRoot = findContentRoot(workingDirectoryPath, fileIndex)
      // Differing roots are only logged; both are still registered below.
      if (mainScriptContentRoot != workingDirectoryContentRoot) {
        LOG.info(
          "Different content roots. main script content root: " + mainScriptContentRoot +
            ", working directory content root: " + workingDirectoryContentRoot
        )
      }
      // Each content root is passed through path() so the target run knows about it. The
      // working-directory root is skipped when it equals the script's root, so a shared root is
      // registered once.
      if (mainScriptContentRoot != null) {
        targetRun.path(mainScriptContentRoot.path)
      }
      if (workingDirectoryContentRoot != null && mainScriptContentRoot != workingDirectoryContentRoot) {
        targetRun.path(workingDirectoryContentRoot.path)
      }
    }

    if (mainScriptPath != null) {
      // path() yields the target-side form of the absolute local script path. That form is what
      // goes on the command line, before the application parameters.
      builder.addParameter(targetRun.path(mainScriptPath.toAbsolutePath().toString()))
    }
    builder.addParameters(ProgramParametersConfigurator.expandMacrosAndParseParameters(configuration.getApplicationParameters()))
    if (workingDirectoryPath != null) {
      builder.setWorkingDirectory(targetRun.path(workingDirectoryPath.toAbsolutePath().toString()))
    }
    // Puts the interpreter's directory first on PATH, so child commands resolve to the same Node
    // installation.
    NodeCommandLineUtil.prependNodeDirToPATH(targetRun)
    targetRun.setEnvData(buildEnvironment(mainScriptPath))
  }

  /**
   * Returns null when the path is null, when the local file system has no file for it, or when the
   * file has no content root.
   */
  private fun findContentRoot(path: Path?, fileIndex: ProjectFileIndex): VirtualFile? {
    val file = if (path != null) LocalFileSystem.getInstance().findFileByNioFile(path) else null
    return if (file != null) fileIndex.getContentRootForFile(file, false) else null
  }

  /**
   * Only a scratch main script gets an altered environment: the project directory's node_modules
   * is prepended through NodePathManager so the script can resolve the project's packages. If the
   * file, project directory or node_modules is missing, the configured data comes back unchanged.
   */
  private fun buildEnvironment(mainScriptPath: Path?): EnvironmentVariablesData {
    return ReadAction.compute<EnvironmentVariablesData, RuntimeException> {
      val data = configuration.getEnvData()
      val mainScriptFile = if (mainScriptPath != null) LocalFileSystem.getInstance().findFileByNioFile(mainScriptPath) else null
      if (ScratchUtil.isScratch(mainScriptFile)) {
        val project = configuration.getProject()
        val projectDir = ProjectUtil.guessProjectDir(project)
        val nodeModulesDir = if ((projectDir != null)) NodeModuleUtil.findChildNodeModulesDir(projectDir) else null
        if (nodeModulesDir != null) {
          return@compute NodePathManager.prependPath(data, FileUtil.toSystemDependentName(nodeModulesDir.getPath()))
        }
      }
      data
    }
  }

  /**
   * The listener reports termination in the console. An empty working directory is nullized, so
   * the filters receive null rather than an empty string.
   */
  override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
    ProcessTerminatedListener.attach(processHandler)
    val workingDirectory = configuration.getWorkingDirectory().nullize()
    val consoleView = createConsole(processHandler, workingDirectory)
    consoleView.attachToProcess(processHandler)
    // The launch session's actions are appended to the run/debug toolbar of the result.
    val debugActions: Array<AnAction> = launchSession.getRunDebugActions().toTypedArray()
    return DefaultExecutionResult(consoleView as ExecutionConsole, processHandler, *debugActions)
  }

  private fun createConsole(processHandler: ProcessHandler, workingDirectory: String?): ConsoleView {
    val consoleView = NodeCommandLineUtil.createConsole(processHandler, environment.project, false)
    // The stack-trace filter gets the NodeTargetRun recorded for this handler along with the
    // working directory, so it can link file references printed by the process.
    consoleView.addMessageFilter(
      NodeStackTraceFilter(
        environment.project,
        workingDirectory, NodeTargetRun.getTargetRun(processHandler)
      )
    )
    consoleView.addMessageFilter(NodeConsoleAdditionalFilter(environment.project, workingDirectory))
    return consoleView
  }

  companion object {
    val LOG: Logger = logger<NodeJsRunProfileState>()
  }
}
