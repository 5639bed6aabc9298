// Stand-in for the IDE host: the run configurations of a project.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class RunManager {
  private final List<RunConfiguration> myConfigurations = new ArrayList<>();
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();
  private final Project myProject;

  public RunManager(Project project) {
    myProject = project;
  }

  public static RunManager getInstance(Project project) {
    return project.getService(RunManager.class);
  }

  public synchronized void addConfiguration(RunConfiguration configuration) {
    myConfigurations.add(configuration);
  }

  public synchronized List<RunConfiguration> getAllConfigurationsList() {
    return new ArrayList<>(myConfigurations);
  }

  public synchronized RunConfiguration findConfigurationByName(String name) {
    for (RunConfiguration configuration : myConfigurations) if (configuration.getName().equals(name)) return configuration;
    return null;
  }

  public RunnerAndConfigurationSettings createConfiguration(ConfigurationFactory factory) {
    RunConfiguration configuration = factory.createTemplateConfiguration(myProject);
    return new RunnerAndConfigurationSettings() {
      @Override public RunConfiguration getConfiguration() { return configuration; }
      @Override public ConfigurationFactory getFactory() { return factory; }
      @Override public String getName() { return configuration.getName(); }
    };
  }

  public synchronized void addConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
    mySettings.add(settings);
    addConfiguration(settings.getConfiguration());
  }

  public synchronized List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    List<RunnerAndConfigurationSettings> result = new ArrayList<>();
    for (RunnerAndConfigurationSettings settings : mySettings) if (settings.getFactory().getType() == type) result.add(settings);
    return result;
  }
}
