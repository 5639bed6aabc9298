// Stand-in for the IDE host: something that can be run; it gives the state that starts it.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

public interface RunProfile {
  String getName();

  default javax.swing.Icon getIcon() {
    return null;
  }

  default RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    return null;
  }
}
