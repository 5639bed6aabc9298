// Stand-in for the IDE host: the common part of run configurations.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public abstract class RunConfigurationBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  public abstract SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /** Throws when the settings are not fit to run. */
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  public void readExternal(org.jdom.Element element) {
  }

  public void writeExternal(org.jdom.Element element) {
  }
}
