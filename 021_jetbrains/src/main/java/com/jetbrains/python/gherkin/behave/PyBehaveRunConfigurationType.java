/*
 * Registers behave as a run configuration type with a single factory. The IDE asks that factory
 * for template configurations, and each template is a new behave run configuration tied to the
 * project and to this factory.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/** The behave run configuration type. */
public class PyBehaveRunConfigurationType implements ConfigurationType {
  /**
   * One factory object serves every call: getConfigurationFactories wraps the same instance in a
   * fresh array each time.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new PyBehaveRunConfiguration(project, this);
    }
  };

  @Override
  public String getDisplayName() {
    return "Behave";
  }

  @Override
  public String getId() {
    return "PyBehaveRunConfigurationType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
