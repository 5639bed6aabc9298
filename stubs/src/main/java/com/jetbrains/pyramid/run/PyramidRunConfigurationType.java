// Stand-in for the Pyramid run configuration type (no part holds it).
package com.jetbrains.pyramid.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public class PyramidRunConfigurationType implements ConfigurationType {
  private static final PyramidRunConfigurationType INSTANCE = new PyramidRunConfigurationType();

  public final ConfigurationFactory PYRAMID_FACTORY = new ConfigurationFactory(this) {
    @Override
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new PyramidRunConfiguration(project);
    }
  };

  public static PyramidRunConfigurationType getInstance() {
    return INSTANCE;
  }

  @Override public String getDisplayName() { return "Pyramid"; }
  @Override public String getId() { return "Pyramid"; }
  @Override public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{PYRAMID_FACTORY}; }
}
