// Stand-in for the IDE host: the run manager, with its settings objects.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.project.Project;

public class RunManagerImpl {
  private final Project myProject;

  private RunManagerImpl(Project project) {
    myProject = project;
  }

  public static RunManagerImpl getInstanceImpl(Project project) {
    // This stub makes a new manager on each call, unlike the platform, where the run manager is
    // one service per project.
    return new RunManagerImpl(project);
  }

  public RunnerAndConfigurationSettings getSettings(RunConfiguration configuration) {
    if (!RunManager.getInstance(myProject).getAllConfigurationsList().contains(configuration)) return null;
    // This stub gives a new wrapper on each call, unlike the platform, which returns the settings
    // object it stores.
    return new RunnerAndConfigurationSettings() {
      @Override public RunConfiguration getConfiguration() { return configuration; }
      @Override public ConfigurationFactory getFactory() { return configuration instanceof RunConfigurationBase ? ((RunConfigurationBase)configuration).getFactory() : null; }
      @Override public String getName() { return configuration.getName(); }
    };
  }
}
