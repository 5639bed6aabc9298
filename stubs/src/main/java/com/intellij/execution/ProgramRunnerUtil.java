// Stand-in for the IDE host: runs a run configuration with an executor.
package com.intellij.execution;

import com.intellij.openapi.project.Project;

public class ProgramRunnerUtil {
  public static void executeConfiguration(Project project, RunnerAndConfigurationSettings configuration, Executor executor) {
  }
}
