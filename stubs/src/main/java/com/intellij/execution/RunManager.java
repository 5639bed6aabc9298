// Stand-in for the IDE host: the run configurations of a project.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class RunManager {
  private final List<RunConfiguration> myConfigurations = new ArrayList<>();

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
}
