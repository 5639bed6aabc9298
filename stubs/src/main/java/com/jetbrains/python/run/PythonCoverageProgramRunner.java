// Stand-in for the IDE host (the Python plug-in): the runner of Python run configurations with coverage ("Run with
// Coverage"): runs them with the coverage runner data, which the coverage extension reads.
package com.jetbrains.python.run;

import com.intellij.coverage.CoverageExecutor;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;

public class PythonCoverageProgramRunner extends PythonRunner {
  @Override
  public String getRunnerId() {
    return "PythonCover";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return CoverageExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractPythonRunConfiguration;
  }

  @Override
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    environment.setRunnerSettings(new CoverageRunnerData());
    return super.doExecute(state, environment);
  }
}
