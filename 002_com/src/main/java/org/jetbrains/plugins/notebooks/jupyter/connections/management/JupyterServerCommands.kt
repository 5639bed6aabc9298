/*
 * Builds a GeneralCommandLine that runs a Jupyter START or LIST command with a Python interpreter
 * from the project or a module. Both public entry points collect SDK home paths and a work
 * directory, then pass them to generalCommandLine. That function picks the executable and
 * arguments, sets the work directory and applies the chosen SDK's virtualenv environment. A
 * missing interpreter or Jupyter executable raises JupyterCommandLineException instead of
 * returning a partial command.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.getBasePath
import com.jetbrains.python.sdk.getPythonSdk
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand.LIST
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterCommand.START
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterExecutable.UNIX
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterExecutable.WINDOWS
import org.jetbrains.plugins.notebooks.jupyter.isMultipleModuleProject

// Arguments passed to each kind of Jupyter executable for each command
private val JUPYTER_COMMANDS = mapOf(
  WINDOWS to START to listOf("--no-browser"),
  WINDOWS to LIST to listOf("list"),
  UNIX to START to listOf("notebook", "--no-browser"),
  UNIX to LIST to listOf("notebook", "list"),
)

/**
 * The project SDK path comes first, then each module's path. The union keeps that order and drops
 * duplicates, so an interpreter shared by several modules is probed once. An empty set throws
 * before any executable is searched.
 */
@Throws(JupyterCommandLineException::class)
internal fun createJupyterCommandLine(project: Project, command: JupyterCommand): GeneralCommandLine =
  (listOfNotNull(project.getPythonSdk()?.homePath) union ModuleManager.getInstance(project).modules.mapNotNull { it.getPythonSdk()?.homePath }).let { sdkHomePaths ->
    generalCommandLine(
      sdkHomePaths.ifEmpty {
        throw JupyterCommandLineException(
          "Can't run Jupyter command since project interpreter is not set"
        )
      },
      project.basePath,
      command
    )
  }

/**
 * Uses only this module's SDK and base path. The error message names the module only when the
 * project has multiple modules.
 */
@Throws(JupyterCommandLineException::class)
internal fun createJupyterCommandLine(module: Module, command: JupyterCommand): GeneralCommandLine =
  generalCommandLine(
    setOf(
      module.getPythonSdk()?.homePath ?: throw JupyterCommandLineException(
        if (module.project.isMultipleModuleProject()) {
          JupyterBundle.message("Jupyter.command.failed.module.interpreter.is.not.set", module.name)
        }
        else {
          JupyterBundle.message("Jupyter.command.failed.project.interpreter.is.not.set")
        }
      )
    ),
    module.getBasePath(),
    command
  )

/**
 * The outer loop follows JupyterExecutable declaration order and the inner loop follows path
 * order. So an earlier-declared kind found in the second SDK beats a later kind found in the
 * first. The sequences are lazy, so probing stops at the first match.
 */
@Throws(JupyterCommandLineException::class)
private fun generalCommandLine(sdkHomePaths: Set<String>, workDirectory: String?, command: JupyterCommand): GeneralCommandLine =
  JupyterExecutable.values().asSequence()
    .mapNotNull { executable ->
      sdkHomePaths.asSequence()
        .mapNotNull { path -> PythonSdkType.getExecutablePath(path, executable.executable)?.let { executablePath -> JUPYTER_COMMANDS[executable to command]?.let { JupyterCommandLine(executablePath, it, path) } } }
        .firstOrNull()
    }
    .map { commandLine ->
      GeneralCommandLine(commandLine.executablePath).apply {
        // workDirectory may be null, because project.basePath is nullable.
        setWorkDirectory(workDirectory)
        for (parameter in commandLine.parameters) {
          addParameter(parameter)
        }
        // Activates the environment of the SDK that supplied the executable, which is not
        // necessarily the project SDK.
        environment.putAll(PythonSdkType.activateVirtualEnv(commandLine.sdkHomePath))
      }
    }
    .firstOrNull() ?: throw JupyterCommandLineException("Jupyter package is not installed")
