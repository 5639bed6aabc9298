// Stand-in for the IDE host: makes a run's tab from its execution result (no tool window here: the descriptor; the process is started once its console is there).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.RunContentDescriptor;

public class RunContentBuilder {
  private final ExecutionResult myResult;
  private final ExecutionEnvironment myEnvironment;

  public RunContentBuilder(ExecutionResult result, ExecutionEnvironment environment) {
    myResult = result;
    myEnvironment = environment;
  }

  public RunContentDescriptor showRunContent(RunContentDescriptor reuseContent) {
    if (!myResult.getProcessHandler().isStartNotified()) myResult.getProcessHandler().startNotify();
    return new RunContentDescriptor(myResult.getExecutionConsole(), myResult.getProcessHandler(),
                                    myResult.getExecutionConsole().getComponent(), myEnvironment.getRunProfile().getName());
  }
}
