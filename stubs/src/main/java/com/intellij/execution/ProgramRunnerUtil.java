// Stand-in for the IDE host: runs a run configuration with an executor.
package com.intellij.execution;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

public class ProgramRunnerUtil {
  /**
   * Runs the configuration by the runner that can run it with that executor (none: it is not run) and waits for its process
   * to end, as the start waits for the work of its command; an error is shown.
   */
  public static void executeConfiguration(Project project, RunnerAndConfigurationSettings configuration, Executor executor) {
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration.getConfiguration());
    if (runner == null) return;
    try {
      ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, configuration.getConfiguration(), project);
      runner.execute(environment);
      com.intellij.execution.ui.RunContentDescriptor descriptor = environment.getContentToReuse();
      if (descriptor != null && descriptor.getProcessHandler() != null) descriptor.getProcessHandler().waitFor();
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(project, e.getMessage(), "Error Running " + configuration.getConfiguration().getName());
    }
  }
}
