/*
 * Builds the command line that runs a Jupyter notebook subcommand under a Python interpreter.
 * createJupyterCommandLine resolves an interpreter home path, throwing JupyterCommandLineException
 * when none is found. It hands that path, the working directory and any settings parameters to
 * jupyterGeneralCommandLine, then adds the module's Python path to the result.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.module.ModuleManager
import com.intellij.util.containers.toArray
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.sdk.PySdkUtil
import com.jetbrains.python.sdk.pythonSdk

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.isMultipleModuleProject
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings

/**
 * Arguments are laid out as the interpreter, then -m jupyter notebook, then command.text, then
 * --notebook-dir, then commandParameters in their given order.
 */
fun jupyterGeneralCommandLine(sdkHomePath: String,
                              workDirectory: String?,
                              command: JupyterCommand,
                              commandParameters: List<String> = emptyList()): GeneralCommandLine {
  val parameters = commandParameters.toMutableList()
  return GeneralCommandLine(sdkHomePath, "-m", "jupyter", "notebook", command.text, "--notebook-dir=$workDirectory",
                            *parameters.toArray(arrayOf<String>())).apply {
    setWorkDirectory(workDirectory)
    environment["LC_ALL"] = "en_US.UTF-8"
    environment["LANG"] = "en_US.UTF-8"
    environment["LANGUAGE"] = ""
    // Added after the locale values, so any same-named entries returned by activateVirtualEnv
    // replace them.
    environment.putAll(PySdkUtil.activateVirtualEnv(sdkHomePath))
  }
}

/**
 * Builds the Jupyter command line, taking the interpreter from the settings, the module,
 * the project or the first module that has one.
 */
fun createJupyterCommandLine(managedServerConfiguration: JupyterManagedServerConfiguration,
                             settings: ManagedServerJupyterModuleConnectionSettings?,
                             command: JupyterCommand): GeneralCommandLine {
  val module = managedServerConfiguration.module

  // Interpreter preference is settings first, then the module SDK, then the project SDK, then the
  // first module with a Python SDK. The error message depends on whether the project has several
  // modules.
  val finalSdkPath: String = settings?.sdkHomePath ?: module.pythonSdk?.homePath
  ?: module.project.pythonSdk?.homePath
  ?: ModuleManager.getInstance(module.project).modules.mapNotNull { it.pythonSdk?.homePath }.firstOrNull() ?: run {
    val errorMsg = if (isMultipleModuleProject(module.project)) {
      JupyterBundle.message("Jupyter.command.failed.module.interpreter.is.not.set", module.name)
    }
    else {
      JupyterBundle.message("Jupyter.command.failed.project.interpreter.is.not.set")
    }
    throw JupyterCommandLineException(errorMsg)
  }
  // Null settings mean no extra server parameters.
  val jupyterServerCmdParameters = settings?.commandLineParameters() ?: emptyList()

  return jupyterGeneralCommandLine(finalSdkPath, managedServerConfiguration.workingDirectory, command, jupyterServerCmdParameters).also {
    // Runs on the finished command line, so the Python path is applied after the virtualenv
    // environment.
    PythonCommandLineState.buildPythonPath(module, it, finalSdkPath, true, true, true, false)
  }
}
