// Stand-in for the IDE host: runs a configuration with an executor; registered as com.intellij.programRunner.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner<Settings extends RunnerSettings> {
  ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  default Settings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    return null;
  }

  void execute(ExecutionEnvironment environment) throws ExecutionException;

  /** The registered runner that can run the profile with the executor; the host's own runner for a plain run. */
  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) if (runner.canRun(executorId, profile)) return runner;
    DefaultRunProgramRunner runner = new DefaultRunProgramRunner();
    return runner.canRun(executorId, profile) ? runner : null;
  }
}
