/*
 * Registers the App Engine dev server as a run configuration type with one shared factory. The
 * factory makes template configurations with an empty name. Both getConfigurationFactory and
 * getConfigurationFactories hand out that same factory.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/**
 * The App Engine development server run configuration kind, with its one factory.
 */
public class AppEngineServerRunConfigurationType implements ConfigurationType {
  private static final AppEngineServerRunConfigurationType INSTANCE = new AppEngineServerRunConfigurationType();
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new AppEngineServerRunConfiguration(project, this, "");
    }
  };

  public static AppEngineServerRunConfigurationType getInstance() {
    return INSTANCE;
  }

  public ConfigurationFactory getConfigurationFactory() {
    return myFactory;
  }

  @Override
  public String getDisplayName() {
    return "Google App Engine";
  }

  @Override
  public String getId() {
    // The platform stores saved configurations under this id, so changing it would cut them off
    // from this type.
    return "GoogleAppEngineDevServer";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
