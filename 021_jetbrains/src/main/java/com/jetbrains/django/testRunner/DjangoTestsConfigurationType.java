/*
 * Registers the "Django tests" kind of run configuration through one shared instance with a single
 * factory. That factory's template configuration is a DjangoTestsRunConfiguration built with the
 * factory itself, so every configuration of this type starts from it, and
 * getConfigurationFactories always offers just that one factory.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public class DjangoTestsConfigurationType implements ConfigurationType {
  private static final DjangoTestsConfigurationType INSTANCE = new DjangoTestsConfigurationType();
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new DjangoTestsRunConfiguration(project, this);
    }
  };

  public static DjangoTestsConfigurationType getInstance() {
    return INSTANCE;
  }

  @Override
  public String getDisplayName() {
    return "Django tests";
  }

  @Override
  public String getId() {
    return "DjangoTestsConfigurationType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
