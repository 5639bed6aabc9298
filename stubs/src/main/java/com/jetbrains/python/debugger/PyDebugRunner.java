// Stand-in for the IDE host (the Python plug-in): the Python debugger's runner.
package com.jetbrains.python.debugger;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;

import java.util.Map;

public class PyDebugRunner {
  /**
   * Empty here, unlike the plug-in's method, which wires a console to the debug process.
   */
  public static void createConsoleCommunicationAndSetupActions(Project project, ExecutionResult result, PyDebugProcess process,
                                                               XDebugSession session) {
  }

  public static CommandLinePatcher createRunConfigPatcher(PythonCommandLineState state, RunProfile profile) {
    return commandLine -> { };
  }

  public static boolean patchExeParams(ParametersList parametersList) {
    return false;
  }

  public static void configureCommonDebugParameters(Project project, ParamsGroup debugParams) {
  }

  public static void configureDebugEnvironment(Project project, Map<String, String> environment) {
  }
}
