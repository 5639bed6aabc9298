// Stand-in for the IDE host (the Python plug-in): the runner of a Python console (the pydev console, which is not here:
// the runner keeps what the console would start with and starts nothing).
package com.jetbrains.python.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PydevConsoleRunner {
  private final Project myProject;
  private final Sdk mySdk;
  private final PyConsoleType myConsoleType;
  private final String myWorkingDir;
  private final Map<String, String> myEnvironmentVariables;
  private final List<String> myStatementsToExecute;

  protected PydevConsoleRunner(Project project, Sdk sdk, PyConsoleType consoleType, String workingDir,
                               Map<String, String> environmentVariables, String... statementsToExecute) {
    myProject = project;
    mySdk = sdk;
    myConsoleType = consoleType;
    myWorkingDir = workingDir;
    myEnvironmentVariables = environmentVariables;
    myStatementsToExecute = Arrays.asList(statementsToExecute);
  }

  public static PydevConsoleRunner createAndRun(Project project, Sdk sdk, PyConsoleType consoleType, String workingDir,
                                                Map<String, String> environmentVariables, String... statementsToExecute) {
    return new PydevConsoleRunner(project, sdk, consoleType, workingDir, environmentVariables, statementsToExecute);
  }

  /** The console's environment: the given variables (the host adds the interpreter's defaults; none here). */
  public static Map<String, String> addDefaultEnvironments(Sdk sdk, Map<String, String> environmentVariables) {
    return environmentVariables;
  }

  public Project getProject() { return myProject; }
  public Sdk getSdk() { return mySdk; }
  public PyConsoleType getConsoleType() { return myConsoleType; }
  public String getWorkingDir() { return myWorkingDir; }
  public Map<String, String> getEnvironmentVariables() { return myEnvironmentVariables; }
  public List<String> getStatementsToExecute() { return myStatementsToExecute; }
}
