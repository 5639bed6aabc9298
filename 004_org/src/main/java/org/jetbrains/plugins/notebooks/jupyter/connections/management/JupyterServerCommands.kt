/*
 * Builds the process command line that runs a Jupyter start or list command under a Python
 * interpreter. Both entry points collect interpreter home paths, either from the project and its
 * modules or from one module's settings, and pass them to jupyterGeneralCommandLine. That function
 * then picks an executable and argument template from JUPYTER_COMMANDS. A missing interpreter or
 * usable executable surfaces as JupyterCommandLineException.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.sdk.PySdkUtil
import com.jetbrains.python.sdk.PythonSdkUtil
import com.jetbrains.python.sdk.basePath
import com.jetbrains.python.sdk.pythonSdk
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.isMultipleModuleProject

/**
 * Base arguments for each executable kind and command; a pair missing here causes that candidate
 * to be skipped.
 */
private val JUPYTER_COMMANDS = mapOf(
  (JupyterExecutable.WINDOWS to JupyterCommand.START) to listOf("--no-browser"),
  (JupyterExecutable.WINDOWS to JupyterCommand.LIST) to listOf("list"),
  (JupyterExecutable.UNIX to JupyterCommand.START) to listOf("notebook", "--no-browser"),
  (JupyterExecutable.UNIX to JupyterCommand.LIST) to listOf("notebook", "list"),
)

fun createJupyterCommandLine(project: Project, command: JupyterCommand): GeneralCommandLine {
  // The project interpreter comes first, then each module's; the union removes duplicates, so a
  // shared SDK is tried only once.
  val sdkHomePaths = listOfNotNull(project.pythonSdk?.homePath) union
                     ModuleManager.getInstance(project).modules.mapNotNull { it.pythonSdk?.homePath }
  if (sdkHomePaths.isEmpty()) {
    throw JupyterCommandLineException("Can't run Jupyter command since project interpreter is not set")
  }
  return jupyterGeneralCommandLine(sdkHomePaths, project.basePath, command)
}

fun createJupyterCommandLine(
  module: Module,
  settings: ManagedServerJupyterModuleConnectionSettings?,
  command: JupyterCommand,
  ip: String?,
): GeneralCommandLine {
  // Settings override the module's own SDK; the error text names the module only when the project
  // has several modules.
  val sdkHomePath = settings?.sdkHomePath ?: module.pythonSdk?.homePath ?: run {
    val message = if (module.project.isMultipleModuleProject()) {
      JupyterBundle.message("Jupyter.command.failed.module.interpreter.is.not.set", module.name)
    } else {
      JupyterBundle.message("Jupyter.command.failed.project.interpreter.is.not.set")
    }
    throw JupyterCommandLineException(message)
  }
  val commandParameters = settings?.commandLineParameters() ?: emptyList()
  val result = jupyterGeneralCommandLine(setOf(sdkHomePath), module.basePath, command, commandParameters, ip)
  // Must run after the command line is built, because it adds the module's Python path entries to
  // that same object.
  PythonCommandLineState.buildPythonPath(module, result, sdkHomePath, true, true, true, false)
  return result
}

/**
 * Tries executable kinds in enum order, and for each kind the SDK paths in set order. The
 * sequences are lazy, so the first SDK with an existing executable and a mapped command wins and
 * nothing later is probed.
 */
fun jupyterGeneralCommandLine(
  sdkHomePaths: Set<String>,
  workDirectory: String?,
  command: JupyterCommand,
  commandParameters: List<String> = emptyList(),
  ip: String? = null,
): GeneralCommandLine = JupyterExecutable.values()
  .asSequence()
  .mapNotNull { executable ->
    sdkHomePaths.asSequence().mapNotNull { sdkHomePath ->
      val executablePath = PythonSdkUtil.getExecutablePath(sdkHomePath, executable.executable) ?: return@mapNotNull null
      // Copied so that appending below never alters the shared template in JUPYTER_COMMANDS.
      val parameters = JUPYTER_COMMANDS[executable to command]?.toMutableList() ?: return@mapNotNull null
      parameters += commandParameters
      if (ip != null) {
        parameters += "--ip='${ip}'"
        parameters += "--allow-root"
      }
      JupyterCommandLine(executablePath, parameters, sdkHomePath)
    }.firstOrNull()
  }
  .map {
    GeneralCommandLine(it.executablePath).apply {
      setWorkDirectory(workDirectory)
      it.parameters.forEach { parameter -> addParameter(parameter) }
      // Adds the chosen interpreter's virtualenv activation variables to the process environment.
      environment.putAll(PySdkUtil.activateVirtualEnv(it.sdkHomePath))
    }
  }.firstOrNull() ?: throw JupyterCommandLineException("Jupyter package is not installed")
