// Stand-in for the IDE host: makes run configurations of one type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public ConfigurationType getType() {
    return myType;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public String getId() {
    return myType.getId();
  }

  public boolean isApplicable(Project project) {
    return true;
  }

  /** The class of the options that configurations of this factory keep (null: their own). */
  public Class<? extends com.intellij.openapi.components.BaseState> getOptionsClass() {
    return null;
  }
}
