// Stand-in for the IDE host: a kind of step run before a run configuration (com.intellij.stepsBeforeRunProvider).
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask> {
  public abstract Key<T> getId();

  public abstract String getDescription(RunConfiguration runConfiguration, T task);

  public boolean hasConfigurationButton() {
    return false;
  }

  public abstract T createTask(RunConfiguration runConfiguration);

  public abstract boolean configureTask(RunConfiguration runConfiguration, T task);

  public abstract boolean executeTask(DataContext context, RunConfiguration configuration, T task);
}
