// Stand-in for the IDE host (the Python plug-in): the runner of Python run configurations.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;

/**
 * Runs Python configurations under the default Run executor, wrapping the state's console and
 * process in a descriptor named after the run profile.
 */
public class PythonRunner extends GenericProgramRunner<RunnerSettings> {
  @Override
  public String getRunnerId() {
    return "PythonRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractPythonRunConfiguration;
  }

  @Override
  protected RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException {
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    return new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                    result.getExecutionConsole().getComponent(), environment.getRunProfile().getName());
  }
}
