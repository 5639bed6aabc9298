// Stand-in for the IDE host: the platform's own runner of the plain Run executor.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.RunContentDescriptor;

public class DefaultRunProgramRunner extends GenericProgramRunner<RunnerSettings> {
  @Override
  public String getRunnerId() {
    return "Run";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    // This stub accepts any profile for the Run executor; the platform runner also refuses
    // profiles that suppress the default Run action.
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId);
  }

  @Override
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    if (result == null) return null;
    return new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                    result.getExecutionConsole().getComponent(), environment.getRunProfile().getName());
  }
}
