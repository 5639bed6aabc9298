/*
 * Picks the console runner that the Django-aware Python console factory builds: each console comes
 * back as a PythonToolWindowConsoleRunner given the same project, SDK, console type, working
 * directory, environment and startup statements.
 */
package com.jetbrains.django.console;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.console.PyConsoleType;
import com.jetbrains.python.console.PydevConsoleRunner;
import com.jetbrains.python.console.PythonToolWindowConsoleRunner;

import java.util.Map;

public class DjangoAwareToolWindowConsoleRunnerFactory extends DjangoAwarePythonConsoleRunnerFactory {
  @Override
  protected PydevConsoleRunner createConsoleRunner(Project project, Sdk sdk, String workingDir, Map<String, String> environment,
                                                   PyConsoleType consoleType, String... statementsToExecute) {
    return new PythonToolWindowConsoleRunner(project, sdk, consoleType, workingDir, environment, statementsToExecute);
  }
}
