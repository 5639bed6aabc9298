package com.jetbrains.django.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

/**
 * The Django server run configuration kind, with its one factory.
 */
public class DjangoServerRunConfigurationType implements ConfigurationType {
  private static final DjangoServerRunConfigurationType INSTANCE = new DjangoServerRunConfigurationType();
  private final DjangoServerRunConfigurationFactory myDjangoFactory = new DjangoServerRunConfigurationFactory(this);

  public static DjangoServerRunConfigurationType getInstance() {
    return INSTANCE;
  }

  public DjangoServerRunConfigurationFactory getDjangoFactory() {
    return myDjangoFactory;
  }

  @Override
  public String getDisplayName() {
    return "Django server";
  }

  @Override
  public String getId() {
    return "Python.DjangoServer";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myDjangoFactory};
  }
}
