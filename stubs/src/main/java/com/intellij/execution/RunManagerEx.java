// Stand-in for the IDE host: the run configurations of a project (the extended entry point, over the project's RunManager).
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.project.Project;

import java.util.List;

/**
 * Each call makes a new wrapper over the project's RunManager, not a subclass of it as in the IDE.
 */
public class RunManagerEx {
  private final RunManager myManager;

  private RunManagerEx(RunManager manager) {
    myManager = manager;
  }

  public static RunManagerEx getInstanceEx(Project project) {
    return new RunManagerEx(RunManager.getInstance(project));
  }

  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    return myManager.createRunConfiguration(name, factory);
  }

  public void addConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
    myManager.addConfiguration(settings, shared);
  }

  public RunnerAndConfigurationSettings[] getConfigurationSettings(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> settings = myManager.getConfigurationSettingsList(type);
    return settings.toArray(new RunnerAndConfigurationSettings[0]);
  }
}
